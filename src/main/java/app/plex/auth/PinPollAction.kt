/*
 * Runs one poll for the PIN request and ignores the tick value it is given. Once a non-blank token
 * arrives, it stores the token, starts the fragment's server lookup and disposes the polling
 * subscription. Any failure is logged and swallowed, so a bad poll does not end the interval.
 */
package app.plex.auth

import prirelor.quasi.tv.data.client.plex.PlexTvService
import logging.Logger
import app.media.PlexServerSettings

class PinPollAction(
    private val service: PlexTvService,
    private val requestId: Int,
    private val fragment: PlexPinFragment,
) : (Long) -> Unit {

    override fun invoke(unit: Long) {
        try {
            val response = service.getToken(requestId).execute().body()
            if (response != null) {
                val authToken = response.authToken
                // The PIN is linked once a non-blank token comes back
                if (authToken != null && !authToken.isBlank()) {
                    // Stored first because handleServerLookup reads the token back from
                    // PlexServerSettings.
                    PlexServerSettings.authToken = authToken

                    fragment.handleServerLookup()
                    fragment.pollSubscription?.dispose()
                }
            }
        } catch (e: Throwable) {
            Logger.error("safeRun %s", e, e.message)
        }
    }
}
