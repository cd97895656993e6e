package app.tasks

import androidx.fragment.app.Fragment

/** Event telling that a step (kind) of a fragment's work is done. */
class FragmentTask(val fragment: Fragment, val kind: Int)
