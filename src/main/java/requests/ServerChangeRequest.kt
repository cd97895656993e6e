package requests

import prirelor.quasi.tv.ui.MainActivity

/** Posted to the main thread when a new server address was saved: the main screen shows the new state. */
class ServerChangeRequest(private val target: Any, private val kind: Int) : Runnable {
    override fun run() = (target as MainActivity).update()
}
