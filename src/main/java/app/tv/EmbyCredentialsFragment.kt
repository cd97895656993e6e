/*
 * A leanback guided step that collects server sign-in details and hands them to EmbyLoginTask on
 * the io executor. Its rows come from addCredentialActions, which ServerListFragment shares, and
 * both screens read the typed values back through the fixed action ids. On success,
 * onServerSelected receives the server together with the server type this screen was opened with.
 */
package app.tv

import android.os.Bundle
import android.text.InputType
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction
import app.executors.AppExecutors
import app.settings.onServerSelected
import app.settings2.AppSettings
import g8.AppUtils
import prirelor.quasi.tv.R
import prirelor.quasi.tv.data.database.entity.ServerEntity

/**
 * Emby or Jellyfin sign-in with an address, a user and a password ("serverType" argument, "emby"
 * when absent); EmbyLoginTask checks them on the io executor.
 */
class EmbyCredentialsFragment : GuidedStepSupportFragment() {

    val serverName: String get() = AppSettings.serverName

    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        addCredentialActions(actions)
    }

    /**
     * The title is the login string and the description is the server type, for example
     * "jellyfin".
     */
    override fun onCreateGuidance(savedInstanceState: Bundle?) =
        GuidanceStylist.Guidance(AppUtils.getStringResource(R.string.login), serverType, null, null)

    override fun onGuidedActionClicked(action: GuidedAction) {
        when (action.id) {
            // The typed values are read on the main thread before the task moves to io. The port
            // falls back to 8096 when the field is blank or not a number, so "80a" gives 8096.
            // Only the address is trimmed.
            0L -> AppExecutors.io.execute(EmbyLoginTask(text(1L).trim(), text(2L).toIntOrNull() ?: 8096,
                findActionById(5L).isChecked, text(3L), text(4L), this))
            -1L -> parentFragmentManager.popBackStack()
        }
    }

    fun onLoginSuccess(server: ServerEntity, isReconnecting: Boolean) = onServerSelected(server, serverType)

    private val serverType get() = arguments?.getString("serverType") ?: "emby"

    /**
     * An editable row stores its text in its description, so a row that was never edited gives "".
     */
    private fun text(id: Long) = findActionById(id).description?.toString() ?: ""
}

/** The sign-in rows: address (1), port (2), SSL (5), user (3), password (4), Login (0) and Cancel (-1). */
internal fun GuidedStepSupportFragment.addCredentialActions(actions: MutableList<GuidedAction>) {
    val context = requireContext()
    // These ids are the ones both fragments' click handlers read back, so changing an id here
    // means changing it in both handlers.
    actions += GuidedAction.Builder(context).id(1L).title(AppUtils.getStringResource(R.string.server_ip))
        .descriptionEditable(true).build()
    actions += GuidedAction.Builder(context).id(2L).title(AppUtils.getStringResource(R.string.port))
        .description("8096").descriptionEditable(true).descriptionEditInputType(InputType.TYPE_CLASS_NUMBER).build()
    // The SSL row is a checkbox; the handlers read its state through isChecked.
    actions += GuidedAction.Builder(context).id(5L).title(AppUtils.getStringResource(R.string.enable_ssl))
        .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID).build()
    actions += GuidedAction.Builder(context).id(3L).title(AppUtils.getStringResource(R.string.username))
        .descriptionEditable(true).build()
    // The password is masked while shown and while edited.
    actions += GuidedAction.Builder(context).id(4L).title(AppUtils.getStringResource(R.string.password))
        .descriptionEditable(true)
        .descriptionInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
        .descriptionEditInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD).build()
    actions += GuidedAction.Builder(context).id(0L).title(AppUtils.getStringResource(R.string.login)).hasNext(true).build()
    actions += GuidedAction.Builder(context).id(-1L).title(AppUtils.getStringResource(R.string.cancel))
        .description(AppUtils.getStringResource(R.string.go_back)).build()
}
