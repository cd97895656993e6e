package tasks

import androidx.fragment.app.DialogFragment

/** A dialog that hands its result to its listener once (tasks.ChannelTaskRunnable kind 0) and can be refreshed. */
abstract class ArgumentFragment : DialogFragment() {
    @JvmField
    var done = false

    @JvmField
    var listener: ResultListener? = null

    open fun refresh() {}

    fun interface ResultListener {
        fun onResult(fragment: ArgumentFragment)
    }
}
