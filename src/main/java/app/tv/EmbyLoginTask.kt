/*
 * Logs in to an Emby server with a username and password and reports the result to the
 * EmbyCredentialsFragment that created it. run makes a blocking HTTP call, so it belongs on a
 * background thread. On success it stores the token and user id in EmbyServerSettings and passes a
 * ServerEntity to owner.onLoginSuccess; otherwise it opens the error activity.
 */
package app.tv

import app.media.EmbyServerSettings
import prirelor.quasi.tv.R
import prirelor.quasi.tv.data.client.emby.EmbyClient
import prirelor.quasi.tv.data.client.emby.EmbyLoginInfo
import prirelor.quasi.tv.data.client.emby.EmbyService
import prirelor.quasi.tv.data.database.entity.ServerEntity
import logging.Logger
import g8.AppUtils

class EmbyLoginTask(val server: String, val port: Int, val useSsl: Boolean, val username: String,
                    val password: String, val owner: EmbyCredentialsFragment) : Runnable {

    override fun run() {

        try {
            val service = EmbyClient.buildAuthClient(server, port, useSsl).create(EmbyService::class.java)
            val result = service.authenticateByName(EmbyLoginInfo(username, password)).execute()
            val body = result.body()
            // Success needs both a 2xx response and a parsed body. A 2xx with no body falls to the
            // invalid-response branch below.
            val isLoggedIn = body != null && result.isSuccessful

            if (isLoggedIn) {
                Logger.d("Successfully logged in as $username")

                //Set access token
                val user = body!!.user
                // This must be computed before userId is overwritten below, because it compares
                // against the previously stored id.
                val isReconnecting =
                    user != null && user.id == EmbyServerSettings.userId &&
                            user.serverName == owner.serverName

                val accessToken = body.accessToken
                EmbyServerSettings.accessToken = accessToken
                EmbyServerSettings.userId = user?.id ?: ""

                owner.onLoginSuccess(ServerEntity(body.serverId, user?.serverName ?: "", useSsl,
                    server, port, server, port, accessToken), isReconnecting)
            } else if (!result.isSuccessful) {
                AppUtils.startErrorActivity(owner.requireContext(),
                    "$server:$port - Error: ${result.raw().message}", false)
            } else
                AppUtils.startErrorActivity(owner.requireContext(),
                    "$server:$port - ${AppUtils.getStringResource(R.string.invalid_response)}", false)
        } catch (ex: Throwable) {
            // Any throwable lands here, and a null message falls back to the failed-to-connect
            // text.
            AppUtils.startErrorActivity(owner.requireContext(),
                ex.message ?: AppUtils.getStringResource(R.string.error_failed_to_connect), false)
        }

    }
}
