package requests

import prirelor.quasi.tv.ui.MainActivity

/**
 * Posted to the main thread by the startup check when the server or its state changed (a failed check, a
 * new server address, a passed check): the main screen shows the new state. kind tells the posts apart.
 */
class ServerChangeRequest(private val target: Any, private val kind: Int) : Runnable {
    override fun run() = (target as MainActivity).update()
}
