/*
 * Clears the PIN of the profile named by the request by loading it by id on the IO context,
 * copying it with a null pin and saving that copy through ProfileManager. Replies 200 on success,
 * or 404 when either the id or the profile is missing.
 */
package app.channel.export

import app.channels.ProfileManager
import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.RoutingContext
import logging.Logger

class ProfilePinDeleteHandler(private val server: ExportChannelServer) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) = with(context) {
        val serverId = server.getProfileId(context)

        if (serverId == null) {
            server.setStatus(context, HttpStatusCode.NotFound)
        } else {
            val result =
                server.withIoContext { ProfileManager.db.getProfileDao().getById(serverId.toLong()) }

            if (result == null) {
                server.setStatus(context, HttpStatusCode.NotFound)
            } else {
                Logger.d("Deleting pin for ${result.name}")
                val pinCopy = result.deepCopy(pin = null)
                ProfileManager.saveProfile(pinCopy)

                server.setStatus(context, HttpStatusCode.OK)
            }
        }
    }
}
