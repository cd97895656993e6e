/*
 * Shows a leanback guided-step screen for the built-in web admin server with an on/off row, an
 * editable port row and a cancel row. onCreateGuidance resolves the device's local address into
 * webAdminUrl, which is reused when the port changes. Toggling or editing writes AppSettings, then
 * queues a stop task and a start task on RxJava's single scheduler so the server comes back with
 * the new values.
 */
package app.settings

import android.os.Bundle
import io.reactivex.schedulers.Schedulers

import android.content.Context
import android.widget.TextView
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction
import guidedstep.GuidedActionFields

import prirelor.quasi.tv.R
import app.settings2.AppSettings
import app.sync2.ServiceHolder
import app.channel.export.MulticastDiscovery
import logging.Logger
import g8.AppUtils
import java.util.ArrayList
import aldanor.lazyFragmentView

class AdminSettingsFragment : GuidedStepSupportFragment() {

    val descTextView by lazyFragmentView(this, R.id.guidance_description)
    /**
     * Filled by onCreateGuidance and read again by onGuidedActionEdited, so a port change redraws
     * the text without looking up the address again.
     */
    var webAdminUrl: String = ""

    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        // The result is discarded; the call only throws IllegalStateException when the fragment
        // has no context.
        requireContext()
        val sectionText = AppUtils.getStringResource(R.string.enabled)

        // Checked bit from the setting, plus enabled, focusable and autorestore
        val firstOptionFlags = (if (AppSettings.webAdminEnabled) 1 else 0) or (0x70 and 1.inv())

        actions.add(
            GuidedActionFields().apply {
                a = 0L
                c = sectionText
                g = null
                d = null
                h = null
                b = null
                i = 0
                j = 524289
                k = 524289
                l = 1
                m = 1
                // Worked through: 0x70 is 112 and clearing bit 0 leaves 112, so this is 113 with
                // web admin enabled and 112 otherwise.
                f = firstOptionFlags
                n = -1
                o = null
            }
        )

        // Web admin port
        requireContext()
        val portSettingsTitle = AppUtils.getStringResource(R.string.port)
        // The port as text, e.g. 8080 becomes "8080"; onGuidedActionEdited parses the edited
        // description back with toInt.
        val portSettingDescription = AppSettings.webAdminPort.toString()

        actions.add(
            GuidedActionFields().apply {
                a = 1L
                c = portSettingsTitle
                g = null
                d = portSettingDescription
                h = null
                b = null
                i = 2
                j = 524289
                k = 524289
                l = 1
                m = 2
                f = 112
                n = 0
                o = null
            }
        )

        // Cancel
        requireContext()
        val cancelText = AppUtils.getStringResource(R.string.cancel)
        val cancelDescription = AppUtils.getStringResource(R.string.go_back)

        actions.add(
            GuidedActionFields().apply {
                a = -1L
                c = cancelText
                g = null
                d = cancelDescription
                h = null
                b = null
                i = 0
                j = 524289
                k = 524289
                l = 1
                m = 1
                f = 112
                n = 0
                o = null
            }
        )
    }

    override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance {
        val context: Context = requireContext()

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
            // -1L leaves the screen, 0L flips the enabled setting, and any other id does nothing
            // here.
            action.id == -1L -> parentFragmentManager.popBackStack()

            action.id == 0L -> {
                AppSettings.webAdminEnabled = !AppSettings.webAdminEnabled

                // Restart the web admin server
                ServiceHolder.instance?.adminService?.let { adminService ->
                    Schedulers.single().scheduleDirect(TaskRunnable(adminService, 2))
                    // Schedulers.single() runs tasks one at a time in submission order, so the
                    // stop job (TaskRunnable id 2) finishes before the start job (ServerStartTask
                    // id 1) begins. With no ServiceHolder instance or no adminService, only the
                    // setting changes.
                    Schedulers.single().scheduleDirect(ServerStartTask(adminService, 1))
                }
            }
        }
    }

    override fun onGuidedActionEdited(action: GuidedAction) {
        if (action.id == 1L) {
            try {
                // Input such as "abc" makes toInt throw NumberFormatException; the catch logs it,
                // and the port, the server and the text stay unchanged.
                AppSettings.webAdminPort = action.description.toString().toInt()

                ServiceHolder.instance?.adminService?.let { adminService ->
                    Schedulers.single().scheduleDirect(TaskRunnable(adminService, 2))
                    // Same ordered stop-then-start pair as on toggle, now picking up the new port.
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
