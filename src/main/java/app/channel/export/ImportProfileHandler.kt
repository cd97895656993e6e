/*
 * Replaces a stored profile with one uploaded as JSON, for the profile id taken from the request.
 * The body is read whole as text in the request's charset, or UTF-8 if none is given, and parsed
 * into a ProfileEntity. It is saved on the server's IO context only when its id matches the
 * request id and that profile exists. Null JSON gives 404, and a mismatch or missing row gives
 * 400.
 */
package app.channel.export

import app.channels.ProfileManager
import g8.AppUtils
import prirelor.quasi.tv.data.database.entity.ProfileEntity
import io.ktor.http.BadContentTypeFormatException
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.plugins.BadRequestException
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.contentCharset
import io.ktor.server.request.receiveNullable
import io.ktor.server.routing.RoutingContext
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.core.readText
import io.ktor.utils.io.readRemaining
import kotlin.reflect.typeOf

class ImportProfileHandler(private val server: ExportChannelServer) : suspend (RoutingContext) -> Unit {

	override suspend fun invoke(routingContext: RoutingContext) {
		val profileId = server.getProfileId(routingContext) ?: run {
			server.setStatus(routingContext, HttpStatusCode.NotFound)
			return
		}

		val charset = try {
			routingContext.call.request.contentCharset() ?: Charsets.UTF_8
		} catch (cause: BadContentTypeFormatException) {
			throw BadRequestException(
				"Illegal Content-Type format: ${routingContext.call.request.headers[HttpHeaders.ContentType]}",
				cause
			)
		}
		// A body that can't be received as a stream fails with a content-transform exception
		// naming ByteReadChannel.
		val channel = routingContext.call.receiveNullable<ByteReadChannel>()
			?: throw CannotTransformContentToTypeException(typeOf<ByteReadChannel>())
		val profileAdapter = AppUtils.serializerFor<ProfileEntity>()
		val profile = profileAdapter.fromJson(channel.readRemaining().readText(charset))

		if (profile == null) {
			server.setStatus(routingContext, HttpStatusCode.NotFound)
			return
		}

		val activeProfile = server.withIoContext { ProfileManager.db.getProfileDao().getById(profileId) }

		// Example: JSON with id 5 sent for profile 7 gives 400 and saves nothing.
		if (profile.id != profileId || activeProfile == null) {
			server.setStatus(routingContext, HttpStatusCode.BadRequest)
		} else {
			// The uploaded profile keeps the PIN already stored for it
			server.withIoContext { ProfileManager.saveProfile(profile.deepCopy(pin = activeProfile.pin)) }

			server.setStatus(routingContext, HttpStatusCode.OK)
		}
	}
}
