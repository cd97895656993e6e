/*
 * Returns a value chosen by typeId: id 0 reads a stored boolean flag that defaults to false, and
 * any other id returns CacheStorage.Companion.a().
 */
package app.settings

import io.ktor.client.plugins.cache.storage.CacheStorage
import prefs.SettingsHolder
class SettingsSupplier2(val typeId: Int) : Function0<Any?> {

    override operator fun invoke(): Any? {
        return when (typeId) {
            0 -> SettingsHolder.rxSettings.getBoolean("upgrade_premiumToUltimate", false)
            else -> CacheStorage.Companion.a()
        }
    }
}
