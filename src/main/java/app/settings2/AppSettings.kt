/*
 * Keeps the app's persisted settings as properties of one object, each delegated to a typed
 * wrapper that reads and writes a single key in SettingsHolder.settings. Some keys are also
 * exposed as preference objects from SettingsHolder.rxSettings with the same key and default, so
 * both forms of a setting must change together. Purchase flags combine into pro and ultimate
 * entitlement checks, which, together with the server type from ServerRepository, decide whether
 * sync is needed or active. The active profile id is written through a lazily created subject and
 * read back from the raw key. The last block gives the player its own names for existing settings,
 * so either name reads and writes the same stored value.
 */
package app.settings2

import android.annotation.SuppressLint
import prirelor.quasi.tv.R
import java.util.Locale
import app.media.ServerRepository
import prefs.SettingsHolder
import g8.AppUtils
import g8.CodecSupport
import io.reactivex.subjects.PublishSubject

/**
 * Defaults below are evaluated once, when the object is first used, so the audio track default
 * keeps the locale language of that moment. The annotation silences the lint ConstantLocale check
 * about this.
 */
@SuppressLint("ConstantLocale")
object AppSettings {
    /**
     * Each key string is what is stored on the device: renaming a property keeps its saved value,
     * but changing a key makes the setting start again from its default.
     */
    var devMode by BooleanPref("options_dev_enabled", false)

    var purchasedProUpgrade by BooleanPref("upgrade_unlimitedChannels",  false)

    var purchasedPremiumUpgrade  by BooleanPref( "upgrade_premium", false)

    var purchasedProToPremiumUpgrade  by BooleanPref("upgrade_proToPremium", false)

    var purchasedUltimateUpgrade  by BooleanPref( "upgrade_ultimate", false)

    var purchasedProToUltimateUpgrade  by BooleanPref( "upgrade_proToUltimate", false)

    var purchasedPremiumToUltimateUpgrade  by BooleanPref( "upgrade_premiumToUltimate", false)

    var forceResetPlayback  by BooleanPref( "player_resetPlayback", false)

    var lastVersion  by IntPref("app_lastVersion", 0)

    var schedulerIncludeMovies  by BooleanPref("scheduler_includeMovies", false)

    var minShows  by IntPref("min_shows_per_channel", 4)

    /**
     * Defaults to Int.MAX_VALUE, so any show count stays within it until a smaller value is
     * stored.
     */
    var maxShows  by IntPref("max_shows_per_channel", Int.MAX_VALUE)

    /**
     * Stored under the passthrough key; alwaysDirectPlayPreference and forceDirectPlay read the
     * same value.
     */
    var alwaysDirectPlay  by BooleanPref("player_audioPassthrough", false)

    /**
     * Stays 0 until a sync time is written, so 0 marks a type that has never synced.
     */
    var lastMovieSync  by LongPref("sync_last_movie_time_utc", 0)

    var lastTvSync  by LongPref("sync_last_tv_time_utc", 0)

    var lastPlaylistSync  by LongPref("sync_last_playlist_time_utc", 0)

    var lastCollectionSync  by LongPref("sync_last_collection_time_utc", 0)

    var webAdminPort  by IntPref("web_admin_port", 26988)

    var webAdminEnabled  by BooleanPref("web_admin_enabled", false)

    var deviceName  by StringPref("quasitv_deviceName", "")

    var serverLastClientId  by StringPref("server_lastClientId", "")

    /**
     * AppUtils.getStringResource runs once, when the delegate is built, not on each read.
     */
    var serverName by StringPref("server_name", AppUtils.getStringResource(R.string.no_server_found))

    var contentServerId  by StringPref("content_server_id", "")

    var guideOnStart  by BooleanPref("guide_showOnStart", false)

    var subtitleTrack  by StringPref("player_subtitleTrack", "")

    var audioTrack  by StringPref("player_audioTrack", Locale.getDefault().language)

    var audioTrackMime by StringPref("player_audioTrackMime", "")

    /**
     * CodecSupport.getSupportedFormatNames() likewise runs once at first use. Later changes in
     * supported formats don't alter this default.
     */
    var enabledAudioFormats by StringPref("player_enabledAudioFormats", CodecSupport.getSupportedFormatNames())

    var publishStatus by BooleanPref("settings_publishStatus", true)

    var showControls by BooleanPref("settings_showControls", true)

    /**
     * Uses the same key and default as publishStatus. Every rx accessor must match its delegated
     * twin, or the two would disagree when the key is unset.
     */
    val publishStatusPreference get() = SettingsHolder.rxSettings.getBoolean("settings_publishStatus", true)

    val showControlsPreference get() = SettingsHolder.rxSettings.getBoolean("settings_showControls", true)

    val alwaysDirectPlayPreference get() = SettingsHolder.rxSettings.getBoolean("player_audioPassthrough", false)

    val enabledAudioFormatsPreference get() = SettingsHolder.rxSettings.getString("player_enabledAudioFormats", CodecSupport.getSupportedFormatNames())

    val guideOnStartPreference get() = SettingsHolder.rxSettings.getBoolean("guide_showOnStart", false)

    /**
     * -1 marks that no profile was saved.
     */
    var savedProfileId by LongPref("profile_savedId", -1L)

    var ownerProfileId by LongPref("profile_ownerId", -1L)

    var lastAdminGranted by LongPref("profile_lastAdminGranted", 0L)

    /** An id sent here becomes the stored active profile id. */
    val activeProfileSubject = lazy { PublishSubject.create<Long>().also { it.subscribe { id -> SettingsHolder.settings.edit().putLong("profile_activeId", id).apply() } } }

    var lastAspectRatioMode by IntPref("player_lastResizeMode", 0)

    var syncRestoreTv by IntPref("sync_restore_tv", 0)

    var syncRestoreMovie by IntPref("sync_restore_movie", 0)

    var syncRestorePlaylist by IntPref("sync_restore_playlist", 0)

    var syncRestoreCollection by IntPref("sync_restore_collection", 0)

    var syncPlaylists by BooleanPref("sync_playlists", true)

    var syncCollections by BooleanPref("sync_collections", true)

    var syncContentId by StringPref("sync_contentId", "")

    fun isPremiumToUltimateUpgraded() = purchasedPremiumToUltimateUpgrade

    fun isPremiumUpgraded() = purchasedPremiumUpgrade

    fun isProToPremiumUpgraded() = purchasedProToPremiumUpgrade

    fun isProToUltimateUpgraded() = purchasedProToUltimateUpgrade

    fun isProUpgraded() = purchasedProUpgrade

    fun isUltimateUpgraded() = purchasedUltimateUpgrade

    /**
     * Premium alone gives true, and so does pro plus proToPremium. Pro alone gives false.
     */
    fun hasProFeatures() = isPremiumUpgraded() || (isProUpgraded() && isProToPremiumUpgraded())

    /**
     * Premium plus premiumToUltimate gives true, and so does pro plus proToUltimate. Pro plus
     * premiumToUltimate without proToPremium gives false, because hasProFeatures is false then.
     */
    fun hasUltimateFeatures() = isUltimateUpgraded() ||
            (hasProFeatures() && isPremiumToUltimateUpgraded()) ||
            (isProUpgraded() && isProToUltimateUpgraded())

    /**
     * The stored active profile id, or null when none is stored or it is -1
     */
    fun getActiveProfileId(): Long? {
        // Reads the raw key because it is written by the subscriber in activeProfileSubject, not
        // by a delegate.
        val settings = SettingsHolder.settings
        if (settings.contains("profile_activeId")) {
            val id = settings.getLong("profile_activeId", -1L)
            // A stored -1 and a missing key both give null, so sending -1 to activeProfileSubject
            // clears the active profile for readers.
            if (id != -1L) {
                return id
            }
        }
        return null
    }

    /**
     * Unlike isSyncActive, a pro purchase alone doesn't count here. With only purchasedProUpgrade
     * set and a different server type, this returns false while isSyncActive returns true.
     */
    fun isSyncNeeded() =
        ServerRepository.getServerType2() == "quasiTVSync" || hasProFeatures() || hasUltimateFeatures()

    /**
     * True for a sync server type or when any upgrade was purchased
     */
    fun isSyncActive() =
        ServerRepository.getServerType2() == "quasiTVSync" ||
                purchasedProUpgrade || hasProFeatures() || hasUltimateFeatures()

    // The player's names for the settings above (same keys).
    val currentGroupId get() = getActiveProfileId()
    val watchNextEnabled get() = publishStatus
    var preferredTextLanguage get() = subtitleTrack; set(value) { subtitleTrack = value }
    var preferredAudioLanguage get() = audioTrack; set(value) { audioTrack = value }
    var preferredAudioMimeType get() = audioTrackMime; set(value) { audioTrackMime = value }
    var resizeMode get() = lastAspectRatioMode; set(value) { lastAspectRatioMode = value }
    /**
     * Both disableResume and resumePending read player_resetPlayback, so setting resumePending
     * changes what disableResume reports.
     */
    val disableResume get() = forceResetPlayback
    var resumePending get() = forceResetPlayback; set(value) { forceResetPlayback = value }
    val forceDirectPlay get() = alwaysDirectPlay
    val directPlayFormats get() = enabledAudioFormats
    /** getActiveProfileId() read as a property. */
    val activeProfileId: Long? @JvmName("activeProfileId") get() = getActiveProfileId()
    /**
     * Uses the same key and default as subtitleTrack, like the rx accessors above.
     */
    val subtitleTrackPreference get() = SettingsHolder.rxSettings.getString("player_subtitleTrack", "")
    val resizeModePreference get() = SettingsHolder.rxSettings.getInteger("player_lastResizeMode", 0)
    /**
     * Returns -1 when no owner profile was saved.
     */
    fun getOwnerProfileId2() = ownerProfileId
}
