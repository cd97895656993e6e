/*
 * Kind 0 returns the stored upgrade_proToPremium flag, or false if it is absent. Every other kind
 * returns the result of a form helper.
 */
package app.settings

import prefs.SettingsHolder.rxSettings
import io.ktor.client.request.forms.FormDslKt

class ProToPremiumFlagSupplier(val kind: Int) : Function0<Any> {
    override fun invoke(): Any {
        return when(kind){
            0 -> rxSettings.getBoolean("upgrade_proToPremium", false)
            else -> FormDslKt.d()
        }
    }
}
