/*
 * Answers with the current app settings as one JSON object, copying five AppSettings values into a
 * QuasiTVSettings and serializing it with status 200.
 */
package app.channel.export

import prirelor.quasi.tv.data.model.QuasiTVSettings
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext
import app.settings2.AppSettings
import g8.AppUtils

class SettingsExportHandler(private val server: ExportChannelServer) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        // The arguments are positional, so their order must match the QuasiTVSettings constructor,
        // and the settings import reads publishStatus back as publishPlayStatus.
        val appSettings =
            QuasiTVSettings(
                AppSettings.publishStatus,
                AppSettings.alwaysDirectPlay,
                AppSettings.enabledAudioFormats,
                AppSettings.guideOnStart,
                AppSettings.deviceName,
            )
        context.call.respondText(
            AppUtils.serializerFor(QuasiTVSettings::class.java).toJson(appSettings),
            ContentType.Application.Json,
            HttpStatusCode.OK,
        )
    }
}
