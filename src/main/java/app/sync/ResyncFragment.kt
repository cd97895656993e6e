/*
 * Asks whether to run QuasiTV sync setup again, offering Continue and Cancel as leanback guided
 * actions. Continue pushes a ProgressFragment with removeCustom true and skipPremade false, and
 * Cancel pops this step. The numeric action ids are the only link between onCreateActions and
 * onGuidedActionClicked, so a changed id must change in both.
 */
package app.sync

import android.os.Bundle
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction
import logging.Logger
import app.settings.ProgressFragment
import g8.AppUtils as Utils
import prirelor.quasi.tv.R

class ResyncFragment : GuidedStepSupportFragment() {

    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        val context = requireContext()

        actions.add(
                GuidedAction.Builder(context)
                        .id(0L)
                        .title(Utils.getStringResource(R.string.continue_str))
                        .description(Utils.getStringResource(R.string.continue_setup))
                        .build()
        )
        actions.add(
                GuidedAction.Builder(context)
                        .id(-1L)
                        .title(Utils.getStringResource(R.string.cancel))
                        .description(Utils.getStringResource(R.string.go_back))
                        .build()
        )
    }

    override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance {
        return GuidanceStylist.Guidance(
                Utils.getStringResource(R.string.setup),
                Utils.getStringResource(R.string.quasitv_sync_resetup),
                null,
                null
        )
    }

    override fun onGuidedActionClicked(action: GuidedAction) {
        // Ids other than -1 and 0 match neither branch and do nothing.
        if (action.id == -1L) {
            parentFragmentManager.popBackStack()
            return
        }

        if (action.id == 0L) {
            Logger.info("Resyncing with QuasiTV Sync Server")

            val progressFragment = ProgressFragment().apply {
                // These are the same flags PlexPinAcceptedFragment passes when a new content
                // server is chosen.
                arguments = Bundle().apply {
                    this.putBoolean("removeCustom", true)
                    this.putBoolean("skipPremade", false)
                }
            }
            // GuidedStepSupportFragment.add pushes the step onto the back stack, so going back
            // returns here.
            GuidedStepSupportFragment.add(parentFragmentManager, progressFragment)
        }
    }
}
