package app.actions

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.leanback.app.GuidedStepSupportFragment
import app.settings.UpgradeFragment
import prirelor.quasi.tv.R

/** Shown when an action needs the upgrade in its "productId" argument (the channel limit): offers the upgrades screen. */
class UpgradeDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireActivity())
            .setTitle(R.string.upgrade)
            .setMessage(R.string.channel_limit_reached)
            .setPositiveButton(R.string.upgrade) { _, _ ->
                GuidedStepSupportFragment.add(requireActivity().supportFragmentManager, UpgradeFragment())
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
}
