/*
 * Shows the top-level setup menu as a Leanback guided step and routes each choice to another
 * screen or a background task. onCreateActions adds entries in a fixed order. Setup appears only
 * when a server address is stored. Profiles appears only when a sync is needed and the server type
 * is not quasiTVSync. onGuidedActionClicked tests the same numbers used when building, so each
 * must stay unique and in step across both methods.
 */
package app.settings

import android.os.Bundle
import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction
import guidedstep.GuidedActionFields
import app.executors.AppExecutors
import app.settings2.AppSettings
import app.settings2.StringPref
import g8.AppUtils
import prirelor.quasi.tv.R
import prirelor.quasi.tv.ui.profile.ProfileSelectActivity
import app.media.ServerRepository
import app.settings.UpgradeFragment as UpgradesFragment

class MainMenuFragment : GuidedStepSupportFragment() {

    /**
     * Read through StringPref under server_name; "No Server Found" is used when nothing is stored.
     */
    private val serverName by StringPref("server_name", "No Server Found")

    /**
     * The stored server name is the description, under the app name as title, with the setup label
     * as breadcrumb and the platform preferences icon.
     */
    override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance {
        val title = AppUtils.getStringResource(R.string.app_name)
        val breadcrumb = AppUtils.getStringResource(R.string.setup)
        return GuidanceStylist.Guidance(title,
            serverName, breadcrumb, ContextCompat.getDrawable(requireActivity(), android.R.drawable.ic_menu_preferences))
    }

    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {

        // Only an attachment check: throws when detached, and its result is unused.
        requireContext()
        AppUtils.getStringResource(R.string.login).let {
            actions.add(GuidedActionFields().apply {
                a = 1L
                c = it
                g = null
                d = null
                h = null
                b = null
                i = 0
                j = 524289
                k = 524289
                l = 1
                m = 1
                f = 116
                n = 0
                o = null
            })
        }

        // Setup is offered only once a server address exists.
        if (ServerRepository.hasServerAddress()) {
            requireContext()
            AppUtils.getStringResource(R.string.setup).let {
                actions.add(GuidedActionFields().apply {
                    a = 3L
                    c = it
                    g = null
                    d = null
                    h = null
                    b = null
                    i = 0
                    j = 524289
                    k = 524289
                    l = 1
                    m = 1
                    f = 116
                    n = 0
                    o = null
                })
            }
        }


        // Profiles stays hidden for quasiTVSync servers even when a sync is needed.
        if (AppSettings.isSyncNeeded() && ServerRepository.getServerType2() != "quasiTVSync") {
            requireContext()
            AppUtils.getStringResource(R.string.profiles).let {
                actions.add(GuidedActionFields().apply {
                    a = 6L
                    c = it
                    g = null
                    d = null
                    h = null
                    b = null
                    i = 0
                    j = 524289
                    k = 524289
                    l = 1
                    m = 1
                    f = 116
                    n = 0
                    o = null
                })
            }
        }

        requireContext()
        AppUtils.getStringResource(R.string.settings).let {
            actions.add(GuidedActionFields().apply {
                a = 4L
                c = it
                g = null
                d = null
                h = null
                b = null
                i = 0
                j = 524289
                k = 524289
                l = 1
                m = 1
                f = 116
                n = 0
                o = null
            })
        }

        requireContext()
        AppUtils.getStringResource(R.string.upgrades).let {
            actions.add(GuidedActionFields().apply {
                a = 5L
                c = it
                g = null
                d = null
                h = null
                b = null
                i = 0
                j = 524289
                k = 524289
                l = 1
                m = 1
                f = 116
                n = 0
                o = null
            })
        }

        // Cancel
        requireContext()
        val title = AppUtils.getStringResource(R.string.cancel)
        val desc = AppUtils.getStringResource(R.string.go_back)
        actions.add(GuidedActionFields().apply {
            a = 2L
            c = title
            g = null
            d = desc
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
        })
    }

    override fun onGuidedActionClicked(action: GuidedAction) {
        if (action.id == 1L) {
            // Pushes LoginChoiceFragment as a new guided step on top of this one.
            GuidedStepSupportFragment.add(parentFragmentManager, LoginChoiceFragment())
        } else if (action.id == 3L) {

            // quasiTVSync servers get a ServerCheckRunnable on the background executor instead of
            // the library chooser.
            if (ServerRepository.getServerType2() == "quasiTVSync") {
                AppExecutors.background.execute(ServerCheckRunnable(this, 0))
            } else {
                // With no server, nothing happens. Otherwise the chooser opens with the server's
                // TV libraries, then its movie libraries, ticked.
                ServerRepository.getServer()?.apply {
                    // Search history comes first, then channel names, joined into one list that
                    // BackgroundTask receives with this fragment.
                    val list = getSearchHistory() + getChannelNames()
                    AppExecutors.background.execute(BackgroundTask(0, list, this@MainMenuFragment))
                }
            }
        } else if (action.id == 6L) {
            // Opens profile selection with selectMode set to edit.
            val intent = Intent(context, ProfileSelectActivity::class.java)
            intent.putExtra("selectMode", "edit")
            startActivity(intent)
        } else if (action.id == 5L) {
            // Upgrades
            GuidedStepSupportFragment.add(parentFragmentManager, UpgradesFragment())
        } else if (action.id == 4L) {
            // Settings is posted to the main thread rather than opened directly.
            AppExecutors.mainThread.execute(TaskRunner(this, 0))
        } else if (action.id == 2L) {
            // Cancel finishes the whole activity rather than popping this step.
            requireActivity().finish()
        }
    }

}
