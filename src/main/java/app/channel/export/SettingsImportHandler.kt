/*
 * Applies settings posted as a JSON object to AppSettings, the reverse of the settings export. The
 * body is decoded with the request charset and parsed into QuasiTVSettings. Each of the five
 * fields is written only when it differs from the current value. Any exception, including the
 * bad-header and missing-body ones thrown here, is logged and ends in 400, as does a null parse
 * result, while success answers 200.
 */
package app.channel.export

import prirelor.quasi.tv.data.model.QuasiTVSettings
import app.settings2.AppSettings
import g8.AppUtils
import io.ktor.http.BadContentTypeFormatException
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.plugins.BadRequestException
import io.ktor.server.request.contentCharset
import io.ktor.server.request.receiveNullable
import io.ktor.server.routing.RoutingContext
import io.ktor.util.reflect.typeInfo
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.readRemaining
import io.ktor.utils.io.core.readText
import io.ktor.server.plugins.CannotTransformContentToTypeException
import logging.Logger

class SettingsImportHandler(private val server: ExportChannelServer) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        // The catch covers Throwable, so the BadRequestException and
        // CannotTransformContentToTypeException thrown inside never leave this handler and fall
        // through to the 400 below.
        try {
            val serializer = AppUtils.serializerFor(QuasiTVSettings::class.java)
            val charset =
                try {
                    context.call.request.contentCharset() ?: Charsets.UTF_8
                } catch (e: BadContentTypeFormatException) {
                    throw BadRequestException(
                        "Illegal Content-Type format: ${context.call.request.headers[HttpHeaders.ContentType]}",
                        e,
                    )
                }
            val requestBody =
                context.call.receiveNullable<ByteReadChannel>() ?: throw CannotTransformContentToTypeException(
                    typeInfo<ByteReadChannel>().kotlinType!!,
                )
            val importedSettings = serializer.fromJson(requestBody.readRemaining().readText(charset))
            if (importedSettings != null) {
                val appSettings = importedSettings
                // Each field is compared first so that a setter runs only on a real change; for
                // example, an unchanged deviceName is never reassigned.
                if (AppSettings.publishStatus != appSettings.publishPlayStatus) {
                    AppSettings.publishStatus = appSettings.publishPlayStatus
                }
                if (AppSettings.alwaysDirectPlay != appSettings.alwaysDirectPlay) {
                    AppSettings.alwaysDirectPlay = appSettings.alwaysDirectPlay
                }
                if (AppSettings.enabledAudioFormats != appSettings.enabledAudioFormats) {
                    AppSettings.enabledAudioFormats = appSettings.enabledAudioFormats
                }
                if (AppSettings.guideOnStart != appSettings.guideOnStart) {
                    AppSettings.guideOnStart = appSettings.guideOnStart
                }
                if (AppSettings.deviceName != appSettings.deviceName) {
                    AppSettings.deviceName = appSettings.deviceName
                }
                // The return skips the final 400, and without it every successful import would
                // also try to set BadRequest.
                server.setStatus(context, HttpStatusCode.OK)
                return
            }
        } catch (e: Throwable) {
            // The Throwable is passed along with its message, which fills the %s placeholder.
            Logger.log("safeRun %s", e, e.message)
        }
        // Reached when parsing returned null or when any step threw.
        server.setStatus(context, HttpStatusCode.BadRequest)
    }
}
