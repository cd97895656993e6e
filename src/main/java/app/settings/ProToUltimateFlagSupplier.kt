/*
 * Kind 0 returns the stored upgrade_proToUltimate flag, or false if it was never saved. Kind 1 and
 * all other kinds each return the result of a different library helper.
 */
package app.settings

import prefs.SettingsHolder.rxSettings
import io.ktor.client.request.forms.FormDslKt
import io.ktor.network.util.UtilsKt

class ProToUltimateFlagSupplier(val kind: Int) : Function0<Any> {
    override fun invoke(): Any {
        return when(kind){
            0 -> rxSettings.getBoolean("upgrade_proToUltimate", false)
            1 -> FormDslKt.f()
            else -> UtilsKt.a()
        }
    }
}
