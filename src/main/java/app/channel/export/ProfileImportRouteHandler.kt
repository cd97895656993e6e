/*
 * Imports a profile from the request body. The body is read as text in the request's charset,
 * parsed into a ProfileEntity, inserted on the server's IO context and answered with 201 Created.
 * A body that parses to null gets 400, and any thrown error is logged and also ends in 400.
 */
package app.channel.export

import logging.Logger
import app.settings2.AppSettings
import g8.AppUtils
import app.channels.ProfileManager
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

class ProfileImportRouteHandler(private val exportChannelServer: ExportChannelServer) : suspend (RoutingContext) -> Unit {

    @OptIn(ExperimentalStdlibApi::class)
    @Suppress("DEPRECATION")
    override suspend fun invoke(ctx: RoutingContext) {
        try {
            val profileAdapter = AppUtils.serializerFor(ProfileEntity::class.java)

            val call = ctx.call

            // A malformed Content-Type header becomes a BadRequestException, which the outer catch
            // turns into status 400. A missing charset falls back to UTF-8.
            val charset = try {
                call.request.contentCharset() ?: Charsets.UTF_8
            } catch (cause: BadContentTypeFormatException) {
                throw BadRequestException(
                    "Illegal Content-Type format: ${call.request.headers[HttpHeaders.ContentType]}",
                    cause
                )
            }

            val jsonSource = call.receiveNullable<ByteReadChannel>()
                ?: throw CannotTransformContentToTypeException(typeOf<ByteReadChannel>())


            val json = jsonSource.readRemaining().readText(charset = charset)
            val importProfile = profileAdapter.fromJson(json)

            if (importProfile == null) {
                with(exportChannelServer) { ctx.setStatus(HttpStatusCode.BadRequest) }
                return
            }

            // Clears any id carried in the imported JSON before inserting, so the id used below is
            // the one insertAndReturnId returns.
            importProfile.id = 0
            val userId = exportChannelServer.withIoContext { InsertProfileLambda(importProfile)() }

            // With no active profile id, the new profile's returned id becomes the owner id and
            // that profile is upgraded for admin.
            if (AppSettings.getActiveProfileId() == null) {
                Logger.d("Setting ${importProfile.name} as owner")
                AppSettings.ownerProfileId = userId
                ProfileManager.upgradeForAdminProfile(userId)
            }

            with(exportChannelServer) { ctx.setStatus(HttpStatusCode.Created) }
            return
        } catch (e: Throwable) {
            Logger.error("safeRun %s", e, e.message)
        }

        with(exportChannelServer) { ctx.setStatus(HttpStatusCode.BadRequest) }
    }
}
