/*
 * Kind 0 returns the stored upgrade_ultimate flag, which defaults to false when unset. Kind 1 and
 * all other kinds return the results of two different library helpers.
 */
package app.settings

import prefs.SettingsHolder.rxSettings
import io.ktor.client.plugins.cache.HttpCacheEntryKt
import io.ktor.http.content.PartData

class UltimateFlagSupplier(val kind: Int) : Function0<Any> {
    override fun invoke(): Any {
        return when(kind){
            0 -> rxSettings.getBoolean("upgrade_ultimate", false)
            1 -> HttpCacheEntryKt.a()
            else -> PartData.BinaryChannelItem.c()
        }
    }
}
