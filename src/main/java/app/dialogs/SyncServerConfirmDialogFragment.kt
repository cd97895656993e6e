package app.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.leanback.app.GuidedStepSupportFragment
import app.settings.UpgradeFragment
import prirelor.quasi.tv.R

/** Shown for the sync-server login without the Ultimate upgrade: says so and offers the upgrades screen. */
class SyncServerConfirmDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireActivity())
            .setTitle(R.string.quasitv_sync)
            .setMessage(R.string.quasitv_sync_ultimate_required)
            .setPositiveButton(R.string.upgrade) { _, _ ->
                GuidedStepSupportFragment.add(requireParentFragment().parentFragmentManager, UpgradeFragment())
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
}
