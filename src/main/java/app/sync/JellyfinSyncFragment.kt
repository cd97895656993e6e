/*
 * Reuses SyncServerFragment's sync flow for Jellyfin, changing only the service name passed to
 * setup and the screen title.
 */
package app.sync

import g8.AppUtils

import prirelor.quasi.tv.R

class JellyfinSyncFragment : SyncServerFragment() {
    override val serviceName: String = "jellyfin"

    override val title: String =
        AppUtils.getStringResource(R.string.quasitv_sync) + ": " + AppUtils.getStringResource(R.string.jellyfin)
}
