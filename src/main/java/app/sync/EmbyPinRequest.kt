/*
 * Requests a sign-in PIN from Emby Connect and hands the next setup screen to a SyncNavigator; it
 * runs as a Runnable on a background executor. The PIN, the server serialized to JSON and the
 * content server id travel to PinAcceptedFragment as arguments. Any exception's message, or a
 * generic error string, goes to the navigator's error callback.
 */
package app.sync

import android.os.Bundle
import g8.AppUtils as Utils
import prirelor.quasi.tv.R
import prirelor.quasi.tv.data.client.ClientHeaders
import prirelor.quasi.tv.data.client.emby.EmbyConnectClient
import prirelor.quasi.tv.data.client.emby.EmbyConnectService
import prirelor.quasi.tv.data.database.entity.ServerEntity

class EmbyPinRequest(
    val navigator: SyncNavigator,
    val server: ServerEntity,
    val contentServerId: String?,
) :
    Runnable {
    override fun run() {
        try {
            val service = EmbyConnectClient.buildClient(ClientHeaders.clientId)
                .create(EmbyConnectService::class.java)
            val response =
                service.requestPin(ClientHeaders.clientId).execute()
            // A non-success HTTP status stops here without reading the body.
            if (!response.raw().isSuccessful) {
                return navigator.onError(Utils.getStringResource(R.string.invalid_response))
            }
            val pinResult = response.body()
            // A successful response with a null body calls neither callback.
            if (pinResult != null) {
                val bundle = Bundle()
                bundle.putString("pin", pinResult.pin)
                bundle.putString("server", Utils.jsonAdapter(ServerEntity::class.java).toJson(server))
                bundle.putString("contentServerId", contentServerId)
                navigator.onFragmentReady(
                    PinAcceptedFragment().apply {
                        arguments = bundle
                    }
                )
            }
        } catch (e: Exception) {
            navigator.onError(e.message ?: Utils.getStringResource(R.string.error))
        }
    }
}
