package aldanor

import prirelor.quasi.tv.ui.MainActivity

/** Posted to the main thread when the server or profile in use changes: the main screen shows the new state. */
class ProfileChangeRequest(private val target: Any, private val kind: Int) : Runnable {
    override fun run() = (target as MainActivity).update()
}
