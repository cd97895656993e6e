/*
 * Supplies a value with no argument, choosing the source by the index given at construction.
 * Indices 0 and 1 call library functions. Any other index reads the enabled audio formats setting,
 * using the codec defaults as the fallback.
 */
package app.config

import g8.CodecSupport
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.content.BlockingBridgeKt
import prefs.SettingsHolder
internal class SettingsSupplier(
    private val index: Int,
) : Function0<Any> {
    override fun invoke(): Any {
        return when (index) {
            0 -> run { HttpRequestBuilder.a() }
            1 -> run { BlockingBridgeKt.a() }
            else -> run {
                val settings = SettingsHolder.rxSettings
                // A null default throws before the settings store is read, so `getString` always
                // receives a non-null fallback.
                val defaultValue = CodecSupport.defaultAudioFormats()
                    ?: throw NullPointerException("defaultValue == null")
                settings.getString("player_enabledAudioFormats", defaultValue)
            }
        }
    }
}
