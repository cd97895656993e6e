/*
 * Abstract guided step that signs in to an Emby-style server on the io executor and passes the
 * result to a subclass through onServerSynced. The rows come from addCredentialActions, and the
 * click handler reads them by id on the main thread before starting the network call. Login stores
 * the new access token and user id in EmbyServerSettings before it hands over a ServerEntity.
 * Failures open the error screen.
 */
package app.tv

import android.os.Bundle
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction
import app.executors.AppExecutors
import app.media.EmbyServerSettings
import g8.AppUtils
import prirelor.quasi.tv.R
import prirelor.quasi.tv.data.client.emby.EmbyClient
import prirelor.quasi.tv.data.client.emby.EmbyLoginInfo
import prirelor.quasi.tv.data.client.emby.EmbyService
import prirelor.quasi.tv.data.database.entity.ServerEntity

/**
 * Sign-in to the Emby or Jellyfin server behind a sync server (address, port, SSL, user, password);
 * the signed-in server goes to onServerSynced, with hasChanged true when the same user signs in again.
 */
abstract class ServerListFragment : GuidedStepSupportFragment() {
    abstract val title: String
    open val serviceName: String = "emby"

    abstract fun onServerSynced(server: ServerEntity, hasChanged: Boolean)

    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        addCredentialActions(actions)
    }

    override fun onCreateGuidance(savedInstanceState: Bundle?) =
        GuidanceStylist.Guidance(title, AppUtils.getStringResource(R.string.login), null, null)

    override fun onGuidedActionClicked(action: GuidedAction) {
        when (action.id) {
            0L -> {
                val host = text(1L).trim()
                val port = text(2L).toIntOrNull() ?: 8096
                val ssl = findActionById(5L).isChecked
                val username = text(3L)
                val password = text(4L)
                // Row values are captured here on the main thread, so login on the io thread never
                // touches the action views.
                AppExecutors.io.execute { login(host, port, ssl, username, password) }
            }
            -1L -> parentFragmentManager.popBackStack()
        }
    }

    private fun login(host: String, port: Int, ssl: Boolean, username: String, password: String) {
        try {
            // execute() blocks until the server answers, which is why login only runs on the io
            // executor.
            val result = EmbyClient.buildAuthClient(host, port, ssl).create(EmbyService::class.java)
                .authenticateByName(EmbyLoginInfo(username, password)).execute()
            val body = result.body()
            if (!result.isSuccessful || body == null) {
                AppUtils.startErrorActivity(requireContext(),
                    "$host:$port - ${AppUtils.getStringResource(R.string.invalid_response)}", false)
                return
            }
            // This must be computed before userId is overwritten on the next lines, or it would
            // compare the new id with itself.
            val sameUser = body.user?.id == EmbyServerSettings.userId
            EmbyServerSettings.accessToken = body.accessToken
            EmbyServerSettings.userId = body.user?.id ?: ""
            onServerSynced(ServerEntity(body.serverId, body.user?.serverName ?: "", ssl, host, port, host, port,
                body.accessToken), sameUser)
        } catch (ex: Throwable) {
            // The fragment may have detached while the request was running; in that case there is
            // no context and the error is dropped.
            val ctx = context ?: return
            AppUtils.startErrorActivity(ctx,
                ex.message ?: AppUtils.getStringResource(R.string.error_failed_to_connect), false)
        }
    }

    private fun text(id: Long) = findActionById(id).description?.toString() ?: ""
}
