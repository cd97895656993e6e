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
     * ClassCastException. Only type 0 is left.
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
        }
    }
}
