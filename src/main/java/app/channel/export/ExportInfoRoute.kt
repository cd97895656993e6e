/*
 * Answers with a JSON ExportServerResponse that pairs the current profile name from the
 * repository's server with the device name from settings, always with status 200.
 */
package app.channel.export

import g8.AppUtils
import app.media.ServerRepository
import app.settings2.AppSettings
import prirelor.quasi.tv.data.importer.ExportServerResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext

internal class ExportInfoRoute(private val server: ExportChannelServer) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        val repository = ServerRepository.getServer()
        // When getServer returns null, the profile name becomes an empty string, so the response
        // is still built and sent.
        val profileName = repository?.getCurrentProfileName().orEmpty()
        val deviceName = AppSettings.deviceName
        val response = ExportServerResponse(profileName, deviceName)
        val serializer = AppUtils.serializerFor(ExportServerResponse::class.java)
        val json = serializer.toJson(response)
        context.call.respondText(json, ContentType.Application.Json, HttpStatusCode.OK)
    }
}
