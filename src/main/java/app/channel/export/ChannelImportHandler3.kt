/*
 * Imports a JSON array of channels from the request body and stores them as new rows. The body is
 * decoded with the request's charset and parsed with the channel list serializer. The channels are
 * checked against a total limit unless sync is active. Each entity then gets id 0 and a localized
 * name before a single insertAll call. The response is 201 on success, 404 when parsing yields
 * null and 403 when the limit is exceeded.
 */
package app.channel.export

import prirelor.quasi.tv.data.database.entity.ChannelEntity
import app.settings2.AppSettings
import g8.AppUtils
import io.ktor.http.BadContentTypeFormatException
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.plugins.BadRequestException
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.contentCharset
import io.ktor.server.request.receiveNullable
import io.ktor.server.routing.RoutingContext
import io.ktor.util.reflect.typeInfo
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.readRemaining
import io.ktor.utils.io.core.readText

class ChannelImportHandler3(private val server: ExportChannelServer) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        // A missing charset falls back to UTF-8, and a malformed Content-Type header becomes a
        // BadRequestException carrying the raw header text.
        val charset =
            try {
                context.call.request.contentCharset() ?: Charsets.UTF_8
            } catch (e: BadContentTypeFormatException) {
                throw BadRequestException(
                    "Illegal Content-Type format: ${context.call.request.headers[HttpHeaders.ContentType]}",
                    e,
                )
            }
        // A null body raises CannotTransformContentToTypeException instead of being treated as an
        // empty list.
        val requestBody =
            context.call.receiveNullable<ByteReadChannel>() ?: throw CannotTransformContentToTypeException(
                typeInfo<ByteReadChannel>().kotlinType!!,
            )
        val channels =
            AppUtils
                .listSerializerFor(ChannelEntity::class.java)
                .fromJson(requestBody.readRemaining().readText(charset))
        // A null parse result answers 404 and stores nothing.
        if (channels == null) {
            server.setStatus(context, HttpStatusCode.NotFound)
            return
        }
        // Without sync, no more than 10 channels may exist in total
        if (!AppSettings.isSyncActive()) {
            // Example: 4 incoming plus 7 stored is 11, so the handler answers 403 with no insert,
            // while 3 plus 7 is exactly 10 and passes.
            if (channels.size + server.channelDao.getChannelList().size > 10) {
                server.setStatus(context, HttpStatusCode.Forbidden)
                return
            }
        }
        // Each entity is modified in place, so insertChannels receives new ids (0) and names made
        // unique against every stored channel.
        channels.forEach {
            it.id = 0L
            server.localizeChannelName(it)
        }
        // All channels go in one insertAll call after every rename, so each name is settled before
        // any row is written.
        server.withIoContext {
            server.channelDao.insertAll(channels)
        }
        server.setStatus(context, HttpStatusCode.Created)
    }
}
