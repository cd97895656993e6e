/*
 * Holds extension helpers for the server setup flow, working through shared state in AppSettings,
 * ServerRepository and QuasiDatabase. setupServer records a sync server and its sub-server and
 * picks a local or remote connection. onServerSelected stores a directly chosen server and then
 * calls showLibraryChooser, which pushes ChannelCreationGuidedStep. showServerChooser passes
 * several servers as JSON to ServerChooserFragment, which decodes them with the same serializer.
 */
package app.settings

import io.reactivex.schedulers.Schedulers

import timber.log.Timber

import java.io.IOException

import android.os.Bundle
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidedAction
import app.media.EmbyServerSettings
import app.media.PlexServerSettings
import app.media.QuasiTvSettings
import app.media.ServerRepository
import app.settings2.AppSettings
import g8.AppUtils.listSerializerFor
import prirelor.quasi.tv.data.client.qtvsync.QuasiTVSyncClient
import prirelor.quasi.tv.data.client.qtvsync.QuasiTVSyncService
import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.data.database.entity.ServerEntity

/**
 * Rebuilds the whole list by calling S again, so it reflects the current selections and prefs,
 * then hands it to setActions.
 */
fun GuidedStepSupportFragment.refreshActions() {
    val actions = ArrayList<GuidedAction>()
    onCreateActions(actions, null)
    setActions(actions)
}

/**
 * Looks up the action's current list position from its id, because the leanback overload works by
 * position and positions change when the list is rebuilt.
 */
fun GuidedStepSupportFragment.notifyActionChanged(actionId: Long) {
    val position = findActionPositionById(actionId)
    notifyActionChanged(position)
}

/**
 * Performs a blocking network test through execute(), so it must be called off the main thread.
 * The sync server becomes the app's named server, while the sub-server is stored in the database
 * and in its per-type settings.
 */
fun GuidedStepSupportFragment.setupServer(syncServer: ServerEntity, server: ServerEntity, serverType: String) {
    AppSettings.serverName = syncServer.name
    AppSettings.serverLastClientId = syncServer.id

    Timber.d("quasiTVSync server Info: $syncServer")
    Timber.d("$serverType sub server Info: $server")

    QuasiDatabase.getInstance(requireContext()).getServerDao().insertServer(server)
    // The repository type becomes "quasiTVSync" whatever serverType is. serverType only chooses
    // which per-type settings to save and is passed into the connection.
    ServerRepository.serverType = "quasiTVSync"

    when (serverType) {
        "jellyfin", "emby", "embyConnect" -> EmbyServerSettings.saveServer(server)
        "plex" -> PlexServerSettings.saveServer(server)
    }

    with(QuasiTvSettings) {
        // Example: a blank local address or a local port of 0 uses the remote address straight
        // away, with no probe.
        if (syncServer.localAddress.isBlank() || syncServer.localPort == 0) {
            saveConnection(
                syncServer.remoteAddress,
                syncServer.remotePort,
                syncServer.authToken,
                serverType,
                syncServer.httpsRequired
            )
        } else {
            val quasiTvClient = QuasiTVSyncClient.buildClient(
                syncServer.localAddress,
                syncServer.localPort,
                syncServer.authToken,
                syncServer.httpsRequired
            ).create(QuasiTVSyncService::class.java)
            // An IOException, such as an unreachable host, becomes null and is handled like a
            // non-success reply, falling back to remote. Other exceptions still propagate.
            val testResponse = try {
                quasiTvClient.test().execute()
            } catch (e: IOException) {
                null
            }

            if (testResponse == null || !testResponse.isSuccessful) {
                Timber.d("Local ip test failed")
                saveConnection(
                    syncServer.remoteAddress,
                    syncServer.remotePort,
                    syncServer.authToken,
                    serverType,
                    syncServer.httpsRequired
                )
            } else {
                saveConnection(
                    syncServer.localAddress,
                    syncServer.localPort,
                    syncServer.authToken,
                    serverType,
                    syncServer.httpsRequired
                )
            }
        }
    }

    Timber.d("Server: ${AppSettings.serverName}")
}

fun GuidedStepSupportFragment.onServerSelected(
    server: ServerEntity,
    serverType: String
) {
    AppSettings.serverName = server.name
    // Compared before the id is overwritten on the next line. A stored id equal to the new one
    // counts as the same server.
    val sameServer = AppSettings.serverLastClientId == server.id
    AppSettings.serverLastClientId = server.id

    Timber.d("$serverType server Info: $server")

    val context = requireContext()
    QuasiDatabase.getInstance(context).getServerDao().insertServer(server)

    ServerRepository.saveServer(server, serverType)

    Timber.d("Server: ${AppSettings.serverName}")

    // Reselecting the same server offers its current libraries
    if (sameServer) {
        val currentServer = ServerRepository.getServer()
        if (currentServer != null) {
            // When getServer returns null, nothing is shown and the method returns.
            showLibraryChooser(currentServer.getSearchHistory() + currentServer.getChannelNames())
        }
        return
    }

    // A different server passes an empty list, so the next step gets no "libNames" argument.
    showLibraryChooser(emptyList())
}

fun GuidedStepSupportFragment.showLibraryChooser(serverNames: List<String>) {
    // Building the bundle and adding the fragment both run inside the IO scheduler task.
    Schedulers.io().scheduleDirect {
        val bundle = Bundle()

        // An empty list leaves the key absent rather than storing "[]".
        if (serverNames.isNotEmpty()) {
            val nameList = listSerializerFor(String::class.java)
            val bundledNames: List<String> = serverNames
            val json = nameList.toJson(bundledNames)
            bundle.putString("libNames", json)
        }

        val createChannelsGuidedStepSupportFragment = ChannelCreationGuidedStep()
        createChannelsGuidedStepSupportFragment.arguments = bundle

        GuidedStepSupportFragment.add(parentFragmentManager, createChannelsGuidedStepSupportFragment)
    }
}

fun LinkAccountFragment.showServerChooser(servers: List<ServerEntity>, serverType: String) {
    Timber.d("Multiple servers found.  Setting up server chooser")

    val bundle = Bundle()

    // Uses the same serializer that ServerChooserFragment uses to decode "servers".
    val serversJson = listSerializerFor(ServerEntity::class.java)
    bundle.putString("servers", serversJson.toJson(servers))
    bundle.putString("serverType", serverType)

    val serverChooserFragment = ServerChooserFragment()
    serverChooserFragment.arguments = bundle

    GuidedStepSupportFragment.add(
        parentFragmentManager,
        serverChooserFragment
    )
}
