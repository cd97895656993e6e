package session

import app.settings2.AppSettings

/** The active profile: its id suffixes the per-profile preference keys, or null when none is active. */
object CurrentSession {
    fun keySuffix(): Long? = AppSettings.getActiveProfileId()
}
