/*
 * Asks the Plex TV service for a new PIN on a background executor and hands a
 * PlexPinAcceptedFragment to the SyncNavigator. The fragment carries the PIN code, its numeric id,
 * the server as JSON and the content server id. Any exception's message, or a generic error
 * string, goes to the navigator's error callback.
 */
package app.sync

import android.os.Bundle
import app.media.PlexServerSettings
import g8.AppUtils as Utils
import prirelor.quasi.tv.R
import prirelor.quasi.tv.data.client.plex.PlexTvClient
import prirelor.quasi.tv.data.client.plex.PlexTvService
import prirelor.quasi.tv.data.database.entity.ServerEntity

class PlexPinRequest(
    val navigator: SyncNavigator,
    val server: ServerEntity,
    val contentServerId: String?,
) :
    Runnable {
    override fun run() {
        try {
            val authToken = PlexServerSettings.authToken
            // A null or blank stored token is passed as null rather than as a blank string.
            val service = PlexTvClient.buildClient(authToken.takeIf { !it.isNullOrBlank() })
                .create(PlexTvService::class.java)
            val response = service.requestPin().execute()
            if (!response.raw().isSuccessful) {
                return navigator.onError(Utils.getStringResource(R.string.invalid_response))
            }
            val pinResponse = response.body()
            // A null body calls neither callback.
            if (pinResponse != null) {
                val bundle = Bundle()
                bundle.putString("pin", pinResponse.code)
                bundle.putInt("id", pinResponse.id)
                bundle.putString("server", Utils.jsonAdapter(ServerEntity::class.java).toJson(server))
                bundle.putString("contentServerId", contentServerId)
                navigator.onFragmentReady(
                    PlexPinAcceptedFragment().apply {
                        arguments = bundle
                    }
                )
            }
        } catch (e: Exception) {
            navigator.onError(e.message ?: Utils.getStringResource(R.string.error))
        }
    }
}
