/*
 * Shows a Leanback guided step offering three ways forward for Emby: credential login, Emby
 * Connect, or cancel. onCreateActions gives the actions ids 0, 1 and -1, and onGuidedActionClicked
 * dispatches on those same ids, so changing an id in one place needs the same change in the other.
 * Credential login pushes EmbyCredentialsFragment as the next guided step. Emby Connect hands this
 * fragment to a TaskRunnable on the background executor, and cancel pops the back stack.
 */
package app.tv

import android.os.Bundle
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction
import app.settings.TaskRunnable
import app.executors.AppExecutors
import prirelor.quasi.tv.R
import g8.AppUtils

class EmbyLoginFragment : GuidedStepSupportFragment() {

    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {

        // hasNext(true) marks this action as leading on to another step, as does the Connect
        // action below.
        run {
            val builder = GuidedAction.Builder(requireContext())
            val id = 0L
            val title = AppUtils.getStringResource(R.string.login)
            val description = AppUtils.getStringResource(R.string.login_desc)

            val action = builder
                .id(id)
                .title(title)
                .description(description)
                .hasNext(true)
                .build()

            actions.add(action)
        }

        run {
            val builder = GuidedAction.Builder(requireContext())
            val id = 1L
            val title = AppUtils.getStringResource(R.string.connect)
            val description = AppUtils.getStringResource(R.string.connect_desc)

            val action = builder
                .id(id)
                .title(title)
                .description(description)
                .hasNext(true)
                .build()

            actions.add(action)
        }

        run {
            val builder = GuidedAction.Builder(requireContext())
            // Cancel has no next-step indicator because it leaves the flow rather than advancing
            // it.
            val id = -1L
            val title = AppUtils.getStringResource(R.string.cancel)
            val description = AppUtils.getStringResource(R.string.go_back)

            val action = builder
                .id(id)
                .title(title)
                .description(description)
                .build()

            actions.add(action)
        }
    }

    override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance {

        val primaryText = AppUtils.getStringResource(R.string.emby)
        val secondaryText = AppUtils.getStringResource(R.string.emby_choose_how)

        // The two nulls mean no breadcrumb and no icon are shown.
        return GuidanceStylist.Guidance(primaryText, secondaryText, null, null)
    }

    override fun onGuidedActionClicked(action: GuidedAction) {
        when {
            action.id == -1L -> {
                //Go back
                parentFragmentManager.popBackStack()
            }
            action.id == 0L -> {
                //Login using credentials
                add(parentFragmentManager, EmbyCredentialsFragment())
            }
            // The click only queues task 1 on the background executor and returns at once, so the
            // UI thread is not held.
            action.id == 1L -> {
                //Login using Emby Connect
                AppExecutors.backgroundExecutor.scheduleDirect(TaskRunnable(this, 1))
            }
        }
    }
}
