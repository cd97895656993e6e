/*
 * Reads one channel as JSON from the request body, clears its id, localizes its name and stores it
 * for the caller's profile on the IO context, answering Created. Without active sync, a database
 * already holding ten or more channels, or a channel whose type is not 0, gets Forbidden instead.
 * Name localization runs before these checks, so it also runs for rejected channels.
 */
package app.channel.export

import g8.AppUtils as JsonSerializers
import app.settings2.AppSettings
import prirelor.quasi.tv.data.database.entity.ChannelEntity
import io.ktor.http.BadContentTypeFormatException
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.plugins.BadRequestException
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.contentCharset
import io.ktor.server.routing.RoutingContext
import io.ktor.util.reflect.typeInfo
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.readRemaining
import io.ktor.utils.io.core.readText
import java.nio.charset.Charset

/**
 * Handles requests that import a channel from a JSON payload.
 */
internal class ImportChannelHandler(private val server: ExportChannelServer) : suspend (RoutingContext) -> Unit {
    /**
     * Deserializes the channel, enforces limits, and schedules import.
     */
    override suspend fun invoke(p1: RoutingContext) = p1.handle()

    suspend fun RoutingContext.handle() {
        // A null profile id answers Not Found and skips everything below.
        val channelId = server.getProfileId(this)
        if (channelId == null) {
            server.setStatus(this, HttpStatusCode.NotFound)
        } else {
            val adapter = JsonSerializers.serializerFor(ChannelEntity::class.java)
            // A malformed Content-Type header becomes a BadRequestException carrying the header
            // text and cause; a header without a charset falls back to UTF-8.
            val headerCharset: Charset = try {
                call.request.contentCharset() ?: Charsets.UTF_8
            } catch (e: BadContentTypeFormatException) {
                throw BadRequestException(
                    "Illegal Content-Type format: " + call.request.headers[HttpHeaders.ContentType],
                    e
                )
            }
            // The body is received as a raw ByteReadChannel so the text is decoded with the
            // charset chosen above; a null body raises CannotTransformContentToTypeException.
            val received = call.receiveNullable(typeInfo<ByteReadChannel>())
                ?: throw CannotTransformContentToTypeException(typeInfo<ByteReadChannel>().kotlinType!!)
            val body1 = (received as ByteReadChannel).readRemaining().readText(headerCharset)
            val channelEntity = adapter.fromJson(body1)
            // JSON that parses to null sets no status here.
            if (channelEntity != null) {
                // The sender's id is cleared before the name is made unique and stored.
                channelEntity.id = 0L
                server.localizeChannelName(channelEntity)
                // Example: with sync inactive and ten channels stored, this count check answers
                // Forbidden before the type check runs; with sync active both checks are skipped.
                if (!AppSettings.isSyncActive() && server.channelDao.getChannelList().size >= 10) {
                    server.setStatus(this, HttpStatusCode.Forbidden)
                } else if (channelEntity.channelRules.channelType != 0 && !AppSettings.isSyncActive()) {
                    server.setStatus(this, HttpStatusCode.Forbidden)
                } else {
                    server.withIoContext {
                        ImportChannelTask(server, channelEntity, channelId).run()
                    }
                    // Created is set only after the import task has returned from the IO context.
                    server.setStatus(this, HttpStatusCode.Created)
                }
            }
        }
    }
}
