/*
 * Deletes the profile whose id the server reads from the request. It answers 404 without an id and
 * 403 for the owner profile; otherwise it fetches and deletes the row on the server's IO context
 * and answers 200. Deleting the active profile first switches to the owner profile.
 */
package app.channel.export

import app.channels.ProfileManager
import app.profiles.onProfileNotDeleted
import app.settings2.AppSettings
import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.RoutingContext

class DeleteProfileHandler(private val server: ExportChannelServer) : suspend (RoutingContext) -> Unit {

	override suspend fun invoke(routingContext: RoutingContext) {
		val profileId = server.getProfileId(routingContext) ?: run {
			server.setStatus(routingContext, HttpStatusCode.NotFound)
			return
		}

		if (profileId == AppSettings.ownerProfileId) {
			server.setStatus(routingContext, HttpStatusCode.Forbidden)
			onProfileNotDeleted(profileId)
			return
		}

		val activeProfileId = AppSettings.getActiveProfileId()

		// Deleting the active profile switches to the owner profile first
		if (activeProfileId != null && profileId == activeProfileId) {
			val ownerProfileId = AppSettings.ownerProfileId

			// An owner id of -1 skips the switch, and the delete still goes ahead.
			if (ownerProfileId != -1L) {
				ProfileManager.upgradeForAdminProfile(ownerProfileId)
			}
		}

		val entity = server.withIoContext { ProfileManager.db.getProfileDao().getById(profileId) }

		if (entity != null) {
			server.withIoContext { ProfileManager.db.getProfileDao().delete(entity) }
			server.setStatus(routingContext, HttpStatusCode.OK)
		} else {
			// A missing row sets no status here; only onProfileNotDeleted is told.
			onProfileNotDeleted(profileId)
		}
	}
}
