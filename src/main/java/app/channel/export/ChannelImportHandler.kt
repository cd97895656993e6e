/*
 * Imports a channel posted as JSON by decoding the raw body with the request's charset into a
 * ChannelEntity, resetting its id and localizing its name. A null parse result gives 404. Without
 * an active sync, the import is refused with 403 once 10 or more channels exist, or when the
 * channel type is not zero. Otherwise the channel is inserted on the IO context and the reply is
 * 201.
 */
package app.channel.export

import app.settings2.AppSettings
import prirelor.quasi.tv.data.database.entity.ChannelEntity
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
import io.ktor.utils.io.core.readText
import io.ktor.utils.io.readRemaining
import g8.AppUtils

class ChannelImportHandler(
    private val server: ExportChannelServer
) : suspend (RoutingContext) -> Unit {

    /**
     * Import a channel from a JSON object.
     */
    override suspend fun invoke(context: RoutingContext) = with(context) {
        val jsonAdapter = AppUtils.serializerFor(ChannelEntity::class.java)

        // The charset comes from the Content-Type header and falls back to UTF-8 when none is
        // given; a malformed header is rethrown as BadRequestException carrying the header text.
        val charset = try {
            call.request.contentCharset()
        } catch (ex: BadContentTypeFormatException) {
            val contentTypeHeader = call.request.headers[HttpHeaders.ContentType]
            throw BadRequestException("Illegal Content-Type format: $contentTypeHeader", ex)
        } ?: Charsets.UTF_8

        // The body is taken as a raw byte channel so that it can be decoded with the charset
        // chosen above.
        val fromChannel = call.receiveNullable<ByteReadChannel>()
            ?: throw CannotTransformContentToTypeException(typeInfo<ByteReadChannel>().kotlinType!!)

        val channelEntityFromJson =
            jsonAdapter.fromJson(fromChannel.readRemaining().readText(charset))

        if (channelEntityFromJson == null) {
            this@ChannelImportHandler.server.setStatus(context, HttpStatusCode.NotFound)
        } else {
            // Save the channel under a new id
            channelEntityFromJson.id = 0L
            // Localization happens before the limit checks, so it runs even on imports that end up
            // refused.
            this@ChannelImportHandler.server.localizeChannelName(channelEntityFromJson)

            // Without an active sync, refuse the import once 10 channels exist
            this@ChannelImportHandler.server.setStatus(
                context,
                if (!AppSettings.isSyncActive() && this@ChannelImportHandler.server.channelDao.getChannelList()
                        .size >= 10
                ) {
                    HttpStatusCode.Forbidden
                } else if (channelEntityFromJson.channelRules.channelType != 0 && !AppSettings.isSyncActive()) {
                    HttpStatusCode.Forbidden
                } else {
                    // The insert is reached only after both limit checks have passed.
                    this@ChannelImportHandler.server.withIoContext { this@ChannelImportHandler.server.channelDao.insert(channelEntityFromJson) }

                    HttpStatusCode.Created
                }
            )
        }

        Unit
    }
}
