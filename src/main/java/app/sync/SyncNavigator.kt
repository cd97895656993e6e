/*
 * Sends a chosen server to the right login step and reports results through three callbacks
 * supplied by the host screen. A token that matches the saved sync server token skips login, saves
 * the server and completes at once. Otherwise the last channel and the playback flag are reset.
 * Jellyfin or Emby then shows a login fragment, while Plex or Emby Connect starts a PIN request on
 * the IO executor.
 */
package app.sync

import android.os.Bundle
import androidx.leanback.app.GuidedStepSupportFragment
import app.channels.ProfileManager
import app.executors.AppExecutors
import prefs.SettingsHolder
import app.media.QuasiTvSettings
import app.media.ServerRepository
import app.settings2.AppSettings
import g8.AppUtils as Utils
import prirelor.quasi.tv.data.database.entity.ServerEntity

class SyncNavigator(
    val onFragmentReady: (GuidedStepSupportFragment) -> Unit,
    val onError: (String) -> Unit,
    val onSyncComplete: (ServerEntity, String, String) -> Unit
) {
    /** From the sync server's login (QuasiTvLoginTask) and from SettingsActivity's "serverType" start. */
    fun onServerSelected(server: ServerEntity, type: String, token: String) = connect(server, type, token)

    fun start(server: ServerEntity, type: String, token: String) = connect(server, type, token)

    /**
     * Any type other than "emby" gets the Jellyfin fragment.
     */
    fun showLoginFragment(server: ServerEntity, type: String) {
        val bundle = Bundle()
        bundle.putString("server", Utils.jsonAdapter(ServerEntity::class.java).toJson(server))

        onFragmentReady(
            if (type == "emby") {
                SyncServerFragment().apply { arguments = bundle }
            } else {
                JellyfinSyncFragment().apply { arguments = bundle }
            }
        )
    }

    fun connect(server: ServerEntity, type: String, token: String) {
        // All three must hold: a non-empty token, the sync type and a token equal to the stored
        // one. An empty token therefore always takes the full path.
        if (token.isNotEmpty() && type == QuasiTvSettings.subRepoType2 && token ==
                QuasiTvSettings.getServerAuthToken()) {
            ServerRepository.saveServer(server, "quasiTVSync")
            onSyncComplete(server, type, token)
            return
        }

        // Reset channel on new login
        val editor = SettingsHolder.settings.edit()
        editor.putLong(ProfileManager.getLastChannelKey(), -1L)
        editor.apply()

        AppSettings.forceResetPlayback = true

        // An unknown type still resets the channel and the playback flag but shows nothing.
        when (type) {
            "jellyfin" -> showLoginFragment(server, "jellyfin")
            "emby" -> showLoginFragment(server, "emby")
            "plex" -> {
                // The token argument becomes the request's contentServerId.
                AppExecutors.io.submit(PlexPinRequest(this, server, token))
            }
            "embyConnect" -> {
                AppExecutors.io.submit(EmbyPinRequest(this, server, token))
            }
        }
    }
}
