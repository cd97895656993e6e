/*
 * Shows progress while DatabaseResetTask runs. onCreate starts the task, and ChannelItem events
 * from EventBus rewrite the title and description. The fragment listens only between onStart and
 * onStop, so it misses events sent while stopped. A live event ends the screen, first opening
 * ChannelEditorActivity when skipPremade is set.
 */
package app.settings

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction
import guidedstep.GuidedActionFields
import app.executors.AppExecutors
import app.events.ChannelItem
import g8.AppUtils
import aldanor.lazyFragmentView
import prirelor.quasi.tv.R
import prirelor.quasi.tv.ui.editor.ChannelEditorActivity
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
class ProgressFragment : GuidedStepSupportFragment() {

    /**
     * Both views are cast to TextView where onMessageEvent writes them.
     */
    private val titleTextView by lazyFragmentView(this, R.id.guidance_title)
    private val descTextView by lazyFragmentView(this, R.id.guidance_description)

    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {

        // Cancel
        requireContext()
        val title = AppUtils.getStringResource(R.string.cancel)
        val desc = AppUtils.getStringResource(R.string.go_back)
        actions.add(GuidedActionFields().apply {
            a = -1L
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

    override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance {
        val title = AppUtils.getStringResource(R.string.connecting)
        val desc = ""
        val breadcrumb = ""
        return GuidanceStylist.Guidance(title, desc, breadcrumb, null)
    }

    override fun onGuidedActionClicked(action: GuidedAction) {
        if (action.id == -1L) {
            requireActivity().finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Started from onCreate, so the reset runs once per fragment creation and off the main
        // thread, where blocking on WorkManager is allowed.
        AppExecutors.background.execute(DatabaseResetTask(this))
    }

    /**
     * ThreadMode.MAIN delivers on the main thread, so views are set directly. score is a fraction
     * scaled to a percent and truncated: 0.427 shows as 42%.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ChannelItem) {

        // Update the screen
        val score = (event.score * 100).toInt()
        (titleTextView as TextView).text = event.title
        (descTextView as TextView).text = "${AppUtils.getStringResource(R.string.progress)} ($score%): ${event.channel}"

        // The activity reference is taken before finish() so it can still start the editor
        // afterwards.
        if (event.live) {
            if (arguments?.getBoolean("skipPremade", false) == true) {
                // Go to the channel editor
                val context = requireActivity()

                // Close self
                requireActivity().finish()

                // Show the editor after
                val intent = Intent(context, ChannelEditorActivity::class.java)
                context.startActivity(intent)
                return
            }

            // Finish self if not going to editor
            requireActivity().finish()
        }
    }

    override fun onStart() {
        super.onStart()
        // Registering here and unregistering in onStop ties the subscription to the started
        // lifetime.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }
}
