package app.settings

import app.media.EmbyServerSettings
import prirelor.quasi.tv.data.database.entity.ServerEntity

/**
 * Runnable whose work is selected by [type].
 */
class ServerSetupRunnable(
    val type: Int,
    val target: Any,
    val argument: Any
) : Runnable {
    /**
     * Casts assume the pairing each type was built with; a mismatched target or argument throws
     * ClassCastException. Every type other than 0 or 1 takes the last branch.
     */
    override fun run() {
        when (type) {
            0 -> {
                val fragment = target as ServerChooserFragment
                val server = argument as ServerEntity
                val serverType = fragment.serverType

                // For embyConnect the local user id is refreshed before the selection proceeds.
                if (serverType == "embyConnect") {
                    EmbyServerSettings.updateLocalUserId(server)
                }
                fragment.onServerSelected(server, serverType)
            }
            1 -> {
                val owner = target as s1.o_2
                val value = argument as String
                owner.b.`this$0`.r.D(value)
            }
            else -> {
                val owner = target as z1.o_2
                val item = argument as q1.k0_2
                val result = owner.O(item, owner.E, 0)
                owner.K.set(result)
            }
        }
    }
}
