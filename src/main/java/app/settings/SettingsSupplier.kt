/*
 * Returns, by kind, the upgrade_unlimitedChannels flag, the result of ClientUpgradeContent.a(),
 * or, for any other kind, the player_audioPassthrough flag; both flags default to false.
 */
package app.settings

import prefs.SettingsHolder
import io.ktor.client.request.ClientUpgradeContent

class SettingsSupplier(
    val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> SettingsHolder.rxSettings.getBoolean("upgrade_unlimitedChannels", false)
        1 -> ClientUpgradeContent.a()
        else -> SettingsHolder.rxSettings.getBoolean("player_audioPassthrough", false)
    }
}
