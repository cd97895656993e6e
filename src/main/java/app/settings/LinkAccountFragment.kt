/*
 * Base screen for linking an account by PIN. The guidance title shows the PIN passed in the "pin"
 * argument, the description comes from the subclass's getActionTextResId, and requestPin runs on
 * every onStart. Subclasses implement requestPin and can use showError and showMessage to hand
 * results from any thread to the main thread. The single cancel action pops the back stack.
 */
package app.settings

import android.os.Bundle
import android.widget.TextView
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction
import guidedstep.GuidedActionFields
import app.executors.AppExecutors
import g8.AppUtils
import prirelor.quasi.tv.R
import aldanor.lazyFragmentView

abstract class LinkAccountFragment : GuidedStepSupportFragment() {
    val descTextView by lazyFragmentView(this, R.id.guidance_description)

    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        requireContext()
        val cancel = AppUtils.getStringResource(R.string.cancel)
        val goBack = AppUtils.getStringResource(R.string.go_back)
        val action = GuidedActionFields()
        // onGuidedActionClicked checks for id 2.
        action.a = 2L
        action.c = cancel
        action.g = null
        action.d = goBack
        action.h = null
        action.b = null
        action.i = 0
        action.j = 524289
        action.k = 524289
        action.l = 1
        action.m = 1
        action.f = 112
        action.n = 0
        action.o = null
        actions.add(action)
    }

    override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance {
        // Without arguments or a "pin" entry, the fallback string is shown as the title instead.
        val pin = arguments?.getString("pin") ?: AppUtils.getStringResource(R.string.could_not_retrieve_pin)
        val linkAccount = AppUtils.getStringResource(R.string.link_account)
        val description = AppUtils.getStringResource(getActionTextResId())
        // Leanback uses these as title, description and breadcrumb, with no icon.
        return GuidanceStylist.Guidance(pin, description, linkAccount, null)
    }

    abstract fun getActionTextResId(): Int

    override fun onGuidedActionClicked(action: GuidedAction) {
        if (action.id == 2L) {
            parentFragmentManager.popBackStack()
        }
    }

    override fun onStart() {
        super.onStart()
        // Because this runs on each start, coming back to the screen calls requestPin again.
        requestPin()
    }

    fun showError(errorMsg: String) {
        // Both methods post a runnable to the main thread instead of touching views directly.
        AppExecutors.mainThread.execute(TaskRunnable2(0, this, errorMsg))
    }

    fun showMessage(message: String?) {
        AppExecutors.mainThread.execute(UiUpdateRunnable(0, this, message))
    }

    abstract fun requestPin()
}
