/*
 * Runs a deferred step chosen by an action code; only code 0 does anything, opening the error
 * screen for a LinkAccountFragment with a URL string.
 */
package app.settings

import logging.Logger
import g8.AppUtils

class TaskRunnable2(val action: Int, val fragment: Any, val callback: Any) : Runnable {

    override fun run() {
        when (action) {
            0 -> {
                val f = fragment as LinkAccountFragment
                val url = callback as String
                try {
                    AppUtils.startErrorActivity(f.requireContext(), url, false)
                } catch (e: Throwable) {
                    Logger.exception("safeRun %s", e, e.message)
                }
            }

        }
    }
}
