package app.settings

import android.os.Bundle
import android.text.InputType
import io.reactivex.schedulers.Schedulers

import android.content.Context
import android.widget.TextView
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction

import prirelor.quasi.tv.R
import app.settings2.AppSettings
import app.sync2.ServiceHolder
import app.channel.export.MulticastDiscovery
import logging.Logger
import g8.AppUtils
import java.util.ArrayList
import aldanor.lazyFragmentView

class AdminSettingsFragment : GuidedStepSupportFragment() {

    /**
     * Bound to the guidance description, so V can rewrite the browser hint after a port change
     * without rebuilding the guidance.
     */
    val descTextView by lazyFragmentView(this, R.id.guidance_description)
    /**
     * Empty until T runs. T fills it and V reuses it when re-rendering the description.
     */
    var webAdminUrl: String = ""

    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        requireContext()
        val sectionText = AppUtils.getStringResource(R.string.enabled)


        actions.add(
            GuidedAction.Builder(requireContext())
                .id(0L)
                .title(sectionText)
                .checked(AppSettings.webAdminEnabled)
                .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
                .build()
        )

        // Web admin port
        requireContext()
        val portSettingsTitle = AppUtils.getStringResource(R.string.port)
        // The current port is shown as the description. V parses the edited description back to an
        // Int.
        val portSettingDescription = AppSettings.webAdminPort.toString()

        actions.add(
            GuidedAction.Builder(requireContext())
                .id(1L)
                .title(portSettingsTitle)
                .description(portSettingDescription)
                .descriptionEditable(true)
                .descriptionEditInputType(InputType.TYPE_CLASS_NUMBER)
                .build()
        )

        // Cancel
        requireContext()
        val cancelText = AppUtils.getStringResource(R.string.cancel)
        val cancelDescription = AppUtils.getStringResource(R.string.go_back)

        actions.add(
            GuidedAction.Builder(requireContext())
                .id(-1L)
                .title(cancelText)
                .description(cancelDescription)
                .build()
        )
    }

    override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance {
        val context: Context = requireContext()

        // The local address is resolved once here and cached for V.
        webAdminUrl = MulticastDiscovery(context).localAddress()

        return GuidanceStylist.Guidance(
            AppUtils.getStringResource(R.string.web_admin),
            AppUtils.getFormattedString(
                R.string.open_admin_in_browser,
                webAdminUrl,
                AppSettings.webAdminPort
            ),
            null,
            null
        )
    }

    override fun onGuidedActionClicked(action: GuidedAction) {
        when {
            action.id == -1L -> parentFragmentManager.popBackStack()

            action.id == 0L -> {
                // Toggling queues a stop followed by a start on the admin service, when one
                // exists.
                AppSettings.webAdminEnabled = !AppSettings.webAdminEnabled

                // Restart the web admin server
                ServiceHolder.instance?.adminService?.let { adminService ->
                    Schedulers.single().scheduleDirect(TaskRunnable(adminService, 2))
                    // Stop is queued ahead of start, so the running server is shut before a new
                    // one is built on the configured port.
                    Schedulers.single().scheduleDirect(ServerStartTask(adminService, 1))
                }
            }
        }
    }

    /**
     * Handles edits of the port row only. Other rows are ignored.
     */
    override fun onGuidedActionEdited(action: GuidedAction) {
        if (action.id == 1L) {
            try {
                // Text that is not an integer throws NumberFormatException, which is caught below.
                // The stored port, the server and the description are then left unchanged.
                AppSettings.webAdminPort = action.description.toString().toInt()

                // Restart so the server binds to the new port.
                ServiceHolder.instance?.adminService?.let { adminService ->
                    Schedulers.single().scheduleDirect(TaskRunnable(adminService, 2))
                    Schedulers.single().scheduleDirect(ServerStartTask(adminService, 1))
                }

                (descTextView as TextView).text = AppUtils.getFormattedString(
                    R.string.open_admin_in_browser,
                    webAdminUrl, AppSettings.webAdminPort
                )
            } catch (e: Throwable) {
                Logger.error("safeRun %s", e, e.message)
            }
        }
    }
}
