package app.tv

import android.os.Bundle
import android.text.InputType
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
        val context = requireContext()
        actions += GuidedAction.Builder(context).id(1L).title(AppUtils.getStringResource(R.string.server_ip))
            .descriptionEditable(true).build()
        actions += GuidedAction.Builder(context).id(2L).title(AppUtils.getStringResource(R.string.port))
            .description("8096").descriptionEditable(true).descriptionEditInputType(InputType.TYPE_CLASS_NUMBER).build()
        actions += GuidedAction.Builder(context).id(5L).title(AppUtils.getStringResource(R.string.enable_ssl))
            .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID).build()
        actions += GuidedAction.Builder(context).id(3L).title(AppUtils.getStringResource(R.string.username))
            .descriptionEditable(true).build()
        actions += GuidedAction.Builder(context).id(4L).title(AppUtils.getStringResource(R.string.password))
            .descriptionEditable(true)
            .descriptionInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
            .descriptionEditInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD).build()
        actions += GuidedAction.Builder(context).id(0L).title(AppUtils.getStringResource(R.string.login)).hasNext(true).build()
        actions += GuidedAction.Builder(context).id(-1L).title(AppUtils.getStringResource(R.string.cancel))
            .description(AppUtils.getStringResource(R.string.go_back)).build()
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
                AppExecutors.io.execute { login(host, port, ssl, username, password) }
            }
            -1L -> parentFragmentManager.popBackStack()
        }
    }

    private fun login(host: String, port: Int, ssl: Boolean, username: String, password: String) {
        try {
            val result = EmbyClient.buildAuthClient(host, port, ssl).create(EmbyService::class.java)
                .authenticateByName(EmbyLoginInfo(username, password)).execute()
            val body = result.body()
            if (!result.isSuccessful || body == null) {
                AppUtils.startErrorActivity(requireContext(),
                    "$host:$port - ${AppUtils.getStringResource(R.string.invalid_response)}", false)
                return
            }
            val sameUser = body.user?.id == EmbyServerSettings.userId
            EmbyServerSettings.accessToken = body.accessToken
            EmbyServerSettings.userId = body.user?.id ?: ""
            onServerSynced(ServerEntity(body.serverId, body.user?.serverName ?: "", ssl, host, port, host, port,
                body.accessToken), sameUser)
        } catch (ex: Throwable) {
            AppUtils.startErrorActivity(requireContext(),
                ex.message ?: AppUtils.getStringResource(R.string.error_failed_to_connect), false)
        }
    }

    private fun text(id: Long) = findActionById(id).description?.toString() ?: ""
}
