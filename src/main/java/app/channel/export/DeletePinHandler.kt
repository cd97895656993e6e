/*
 * Clears the PIN of the owner profile when the ownerName request parameter names that profile. The
 * owner id comes from AppSettings, and the profile is loaded inside the server's IO context. A
 * PIN-less deep copy is then saved through ProfileManager and the call answers 202 Accepted. A
 * missing name, no owner set, or a name mismatch answers 400.
 */
package app.channel.export

import app.channels.ProfileManager
import logging.Logger
import app.settings2.AppSettings
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

class DeletePinHandler(private val server: ExportChannelServer) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        val ownerName = context.call.parameters["ownerName"]
        if (ownerName == null) {
            server.setStatus(context, HttpStatusCode.BadRequest)
            return
        }

        val profile = server.withIoContext {
            val ownerId = AppSettings.ownerProfileId
            // -1 means no owner profile is set
            when(ownerId == -1L) {
                true -> null
                else -> ProfileManager.db.getProfileDao().getById(ownerId)
            }
        }

        // Names compare case-insensitively, so "Home" matches "HOME".
        if (profile != null && profile.name.lowercase() == ownerName.lowercase()) {
            Logger.d("Deleting pin for ${profile.name}")
            val newProfile = profile.deepCopy(pin = null)
            ProfileManager.saveProfile(newProfile)
            context.call.response.status(HttpStatusCode.Accepted)
            context.call.respond("Pin reset")
        } else {
            server.setStatus(context, HttpStatusCode.BadRequest)
        }
    }
}
