/*
 * Handles a channel upload addressed by the path id. The body is decoded as a ChannelEntity and
 * its name is localized through the server. The row is then inserted, refused or updated,
 * depending on what the database holds. Writes run inside server.withIoContext, while the lookups
 * run on the calling context.
 */
package app.channel.export

import prirelor.quasi.tv.data.database.entity.ChannelEntity
import g8.AppUtils
import app.settings2.AppSettings
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.plugins.BadRequestException
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.http.BadContentTypeFormatException
import io.ktor.server.request.contentCharset
import io.ktor.server.request.receiveNullable
import io.ktor.server.routing.RoutingContext
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.readRemaining
import io.ktor.utils.io.core.readText
import java.nio.charset.Charset
import kotlin.reflect.typeOf

// Imports a channel from the uploaded JSON body, either as a new channel or as an update of an existing one
class ChannelImportHandler2(private val server: ExportChannelServer) : suspend (RoutingContext) -> Unit {

	override suspend fun invoke(routingContext: RoutingContext): Unit = routingContext.run {
		// A missing or non-numeric id becomes -1, which is answered as not found.
		val paramChannelId = call.parameters["channelId"]
			?.toLongOrNull() ?: -1L

		if (paramChannelId == -1L) {
			server.setStatus(this, HttpStatusCode.NotFound)
			return
		}

		val entityClass = ChannelEntity::class.java
		val mapper = AppUtils.serializerFor(entityClass)
		// Without a charset in Content-Type the body is read as UTF-8, and a malformed header
		// becomes a 400 BadRequestException.
		val charset: Charset = try {
			(call.request.contentCharset() ?: Charsets.UTF_8)
		} catch (cause: BadContentTypeFormatException) {
			throw BadRequestException(
				"Illegal Content-Type format: " + call.request.headers[HttpHeaders.ContentType],
				cause
			)
		}

		val channel: ChannelEntity? = mapper.fromJson(
			call.receiveNullable<ByteReadChannel>()
				?.readRemaining()
				?.readText(charset)
				?: throw CannotTransformContentToTypeException(typeOf<ByteReadChannel>())
		)

		if (channel == null) {
			server.setStatus(this, HttpStatusCode.NotFound)
			return
		}

		server.localizeChannelName(channel)

		val mChannelDao = server.channelDao
		val mSyncActive = AppSettings.isSyncActive()
		val mChannelData = mChannelDao.getChannelById(paramChannelId)

		when {
			// A body id that differs from the path id also forces an insert, so path 5 with body
			// id 7 adds a new row even if 5 exists. Inserts need sync on or fewer than 10 stored
			// channels, so 9 allows one and 10 gives 403.
			mChannelData == null || paramChannelId != channel.id -> run {
				val mCanImport =
					mSyncActive ||
							mChannelDao.getChannelsUnsorted().size < 10

				if (!mCanImport) {
					server.setStatus(this, HttpStatusCode.Forbidden)
				} else {
					// Clearing the id keeps the inserted row from carrying the id of the path or
					// the body.
					channel.id = 0L
					server.withIoContext { server.channelDao.insert(channel) }
					server.setStatus(this, HttpStatusCode.Created)
				}
			}

			// Only a stored row whose id matches the body gets here, so mChannelData is non-null.
			// A non-custom channel with no active profile and sync off gets 426.
			!mChannelData.custom && AppSettings.getActiveProfileId() == null && !mSyncActive -> {
				server.setStatus(this, HttpStatusCode.UpgradeRequired)
			}

			else -> {
				server.withIoContext { server.channelDao.update(arrayOf(channel)) }
				server.setStatus(this, HttpStatusCode.OK)
			}
		}
	}
}
