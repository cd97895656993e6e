/*
 * A no-argument supplier chosen by kind. Kind 0 reads the persisted upgrade_premium flag, which
 * defaults to false when it was never stored. Kinds 1 to 4 and every other value each return the
 * result of a separate library helper.
 */
package app.settings

import prefs.SettingsHolder.rxSettings
import io.ktor.client.plugins.api.CreatePluginUtilsKt
import io.ktor.client.request.forms.FormDslKt
import io.ktor.http.MimesKt
import io.ktor.server.netty.NettyChannelInitializer
import io.ktor.util.date.GMTDate

class PremiumFlagSupplier(val kind: Int) : Function0<Any> {
    override fun invoke(): Any {
        return when(kind){
            0 -> rxSettings.getBoolean("upgrade_premium", false)
            1 -> CreatePluginUtilsKt.a()
            2 -> FormDslKt.c()
            3 -> MimesKt.a()
            4 -> NettyChannelInitializer.b()
            else -> GMTDate.a()
        }
    }
}
