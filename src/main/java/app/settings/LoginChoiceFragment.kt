/*
 * Shows a guided-step screen listing server types to log in to, plus a sync option and cancel.
 * Picking a server starts a login check on the disk IO executor. The fragment is registered with
 * the event bus only between onResume and onPause, so IdSelectedEvent posts made while it is
 * paused are not delivered to it. A delivered event runs on the main thread, and its id is wrapped
 * in a LoginActionRunnable and handed to the TaskDispatcher singleton.
 */
package app.settings

import android.os.Bundle
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction
import app.executors.AppExecutors
import app.dialogs.SyncServerConfirmDialogFragment
import app.events.IdSelectedEvent
import app.settings2.AppSettings
import app.tasks.TaskDispatcher
import g8.AppUtils as StringResources
import prirelor.quasi.tv.R
import prirelor.quasi.tv.data.database.QuasiDatabase
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginChoiceFragment : GuidedStepSupportFragment() {

    // On login choice.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginChoiceEvent(event: IdSelectedEvent) {
        val id = event.id
        // The selected id is passed unchanged, together with this fragment, to the runnable.
        val loginAction = LoginActionRunnable(id, this@LoginChoiceFragment)
        TaskDispatcher.getInstance().dispatch(loginAction)
    }

    // Add actions.
    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        // Action ids 0 to 3 are also the values passed to LoginCheckRunnable in
        // onGuidedActionClicked, so renumbering them must change both places.
        val loginPlex = GuidedAction.Builder(requireContext())
            .id(0L)
            .title(StringResources.getString(R.string.plex))
            .hasNext(true)
            .build()
        actions.add(loginPlex)

        val loginEmby = GuidedAction.Builder(requireContext())
            .id(1L)
            .title(StringResources.getString(R.string.emby))
            .hasNext(true)
            .build()
        actions.add(loginEmby)

        val loginJellyfin = GuidedAction.Builder(requireContext())
            .id(2L)
            .title(StringResources.getString(R.string.jellyfin))
            .hasNext(true)
            .build()
        actions.add(loginJellyfin)

        val syncServer = GuidedAction.Builder(requireContext())
            .id(3L)
            .title(StringResources.getString(R.string.quasitv_sync))
            .description(
                if (!AppSettings.hasUltimateFeatures()) {
                    StringResources.getString(R.string.quasitv_sync_ultimate_required)
                } else null
            )
            .hasNext(true)
            .build()
        actions.add(syncServer)

        // Id -1 is the cancel value matched in onGuidedActionClicked. This action has no hasNext
        // arrow.
        val cancel = GuidedAction.Builder(requireContext())
            .id(-1L)
            .title(StringResources.getString(R.string.cancel))
            .description(StringResources.getString(R.string.go_back))
            .build()
        actions.add(cancel)
    }

    // Action onClick.
    override fun onGuidedActionClicked(action: GuidedAction) {
        val id = action.id
        when (id) {
            0L, 1L, 2L -> {
                // The channel DAO is obtained here and handed to the runnable, which runs on the
                // disk IO executor.
                val context = requireContext()
                val channelDao = QuasiDatabase.getInstance(context).getChannelDao()
                AppExecutors.diskIO.execute(LoginCheckRunnable(channelDao, id, this))
            }
            3L -> {
                // The feature level is read at click time, so the check uses the current state
                // rather than the one from when the list was built. Without the feature, a
                // confirmation dialog opens in the child fragment manager instead.
                if (AppSettings.hasUltimateFeatures()) {
                    val context = requireContext()
                    val channelDao = QuasiDatabase.getInstance(context).getChannelDao()
                    AppExecutors.diskIO.execute(LoginCheckRunnable(channelDao, id, this))
                } else {
                    SyncServerConfirmDialogFragment().show(childFragmentManager, "SyncServerConfirmDialogFragment")
                }
            }
            -1L -> parentFragmentManager.popBackStack()
        }
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this);
    }

    override fun onResume() {
        super.onResume()
        // This pairs with the unregister in onPause. EventBus throws if the same subscriber
        // registers twice without unregistering in between.
        EventBus.getDefault().register(this);
    }

    override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance {
        val title = StringResources.getString(R.string.login)
        val description = StringResources.getString(R.string.choose_server_type)
        return GuidanceStylist.Guidance(title, description, null, null)
    }
}
