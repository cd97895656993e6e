/*
 * Guided-step screen giving more information about the sync server. It offers a website link, an
 * upgrade entry shown only to users without ultimate features, and cancel. Clicks open the site in
 * an external app, stack the upgrade screen on top of this one, or pop back.
 */
package app.settings

import android.os.Bundle
import android.content.Intent
import android.net.Uri
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction
import app.settings2.AppSettings
import g8.AppUtils as StringResources
import prirelor.quasi.tv.R

class SyncInfoFragment : GuidedStepSupportFragment() {

    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        val goToWebsite = GuidedAction.Builder(requireContext())
            .id(0L)
            .title(StringResources.getString(R.string.website))
            .build()
        actions.add(goToWebsite)

        // The upgrade action is left out when ultimate features are present, so id 1 cannot be
        // clicked then.
        if (!AppSettings.hasUltimateFeatures()) {
            val upgrade = GuidedAction.Builder(requireContext())
                .id(1L)
                .title(StringResources.getString(R.string.upgrade))
                .build()
            actions.add(upgrade)
        }

        val cancel = GuidedAction.Builder(requireContext())
            .id(-1L)
            .title(StringResources.getString(R.string.cancel))
            .description(StringResources.getString(R.string.go_back))
            .build()
        actions.add(cancel)
    }

    override fun onGuidedActionClicked(action: GuidedAction) {
        val id = action.id
        when (id) {
            0L -> {
                val intent = Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://software.example/quasitv-sync/"))
                // The page opens in whichever app handles ACTION_VIEW for that URI.
                startActivity(intent)
            }
            1L -> {
                val fragment = UpgradeFragment()
                // add stacks the upgrade step above this one, so backing out of it returns here.
                GuidedStepSupportFragment.add(parentFragmentManager, fragment)
            }
            -1L -> {
                // Pops the parent manager's back stack, which leaves this screen.
                parentFragmentManager.popBackStack()
            }
        }
    }

    override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance {
        val title = StringResources.getString(R.string.quasitv_sync)
        val description = StringResources.getString(R.string.sync_server_more_info)
        return GuidanceStylist.Guidance(title, description, null, null)
    }
}
