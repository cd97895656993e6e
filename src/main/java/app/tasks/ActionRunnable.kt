package app.tasks

import androidx.fragment.app.Fragment
import androidx.leanback.app.GuidedStepSupportFragment
import app.sync.ResyncFragment

/** Kind 1 (the only one called): once the sync server answers, opens its re-setup step over the fragment. */
class ActionRunnable(val fragment: Fragment, val kind: Int) : Runnable {
    override fun run() {
        if (kind == 1 && fragment.isAdded) {
            GuidedStepSupportFragment.add(fragment.parentFragmentManager, ResyncFragment())
        }
    }
}
