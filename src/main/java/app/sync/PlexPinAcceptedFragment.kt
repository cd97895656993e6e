/*
 * Completes Plex setup after the PIN is accepted: it rebuilds the server from its JSON argument,
 * lists Plex servers with the stored auth token and configures one of them. A server that differs
 * from the current content server opens a ProgressFragment, while the current one just finishes
 * the activity. An empty server list or any exception shows an error and then pops this step off
 * the back stack.
 */
package app.sync

import android.os.Bundle
import androidx.leanback.app.GuidedStepSupportFragment
import app.background.PlexServerResolver
import logging.Logger
import app.media.PlexServerSettings
import app.plex.auth.PlexPinFragment
import app.settings2.AppSettings
import app.settings.ProgressFragment
import app.settings.setupServer
import g8.AppUtils as Utils
import prirelor.quasi.tv.R
import prirelor.quasi.tv.data.database.entity.ServerEntity

class PlexPinAcceptedFragment() : PlexPinFragment() {
    override fun handleServerLookup() {
        try {
            val serverAdapter = Utils.jsonAdapter(ServerEntity::class.java)
            // A missing argument becomes an empty string; a failed parse or a null result throws
            // into the catch block.
            val server = serverAdapter.fromJson(requireArguments().getString("server") ?: "")!!

            showMessage(Utils.getStringResource(R.string.pin_accepted))

            val serverResolver = PlexServerResolver()
            val serversList = serverResolver.listServers(PlexServerSettings.authToken)
            val contentServerId = requireArguments().getString("contentServerId")

            if (serversList.isNotEmpty()) {
                // A null, empty or unmatched contentServerId falls back to the first listed
                // server.
                val selectedServer =
                    contentServerId?.takeIf { it.isNotEmpty() }?.let { id ->
                        serversList.find { it.id == id }
                    }
                        ?: serversList.first()
                // Read before setupServer so it compares against the server that was active before
                // this login.
                val isExisting =
                    (selectedServer.id == AppSettings.contentServerId)

                setupServer(server, selectedServer, "plex")

                if (!isExisting) {
                    val progressFragment = ProgressFragment().apply {
                        arguments =
                            Bundle().apply {
                                this.putBoolean("removeCustom", true)
                                this.putBoolean("skipPremade", false)
                            }
                    }
                    GuidedStepSupportFragment.add(parentFragmentManager, progressFragment)
                    return
                }

                // Both success paths return early, skipping the popBackStack below.
                requireActivity().finish()
                return
            } else {
                Logger.warn("No server found")
                AppSettings.serverName =
                    Utils.getStringResource(R.string.no_server_found)
                showError(AppSettings.serverName)
            }
        } catch (e: Exception) {
            Logger.error(e)
            showError(e.message ?: "Unknown error retrieving server")
        }

        parentFragmentManager.popBackStack()
    }
}
