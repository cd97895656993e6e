package app.settings

import android.os.Bundle
import androidx.leanback.app.GuidedStepSupportFragment
import app.plex.auth.PlexPinFragment

/** Hands the PIN plex.tv issued ("pin", "id") to the Plex PIN screen, on top of [fragment]. */
class PinResultRunnable(val kind: Int, val fragment: GuidedStepSupportFragment, val arguments: Bundle) : Runnable {
    override fun run() {
        if (fragment.isAdded) {
            GuidedStepSupportFragment.add(fragment.parentFragmentManager, PlexPinFragment().also { it.arguments = arguments })
        }
    }
}
