package app.settings

import logging.Logger
import g8.AppUtils

class TaskRunnable2(val action: Int, val fragment: Any, val callback: Any) : Runnable {

    override fun run() {
        // Casts of fragment and callback depend on the action code. A mismatched pair throws
        // ClassCastException.
        when (action) {
            0 -> {
                val f = fragment as LinkAccountFragment
                val url = callback as String
                try {
                    // requireContext throws if the fragment is detached. That is caught here along
                    // with anything thrown by the call.
                    AppUtils.startErrorActivity(f.requireContext(), url, false)
                } catch (e: Throwable) {
                    Logger.exception("safeRun %s", e, e.message)
                }
            }

            1 -> {
                val listener = fragment as s1.o_2
                val error = callback as Exception
                listener.b.`this$0`.r.U(error)
            }

            else -> {
                val tracker = callback as y4.h_2
                for (listener in fragment as List<w4.a_2>) {
                    listener.a(tracker.e)
                }
            }
        }
    }
}
