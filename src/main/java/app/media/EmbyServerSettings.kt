/*
 * Stores the connection settings for an Emby server in preferences and holds the library client
 * built from them. When the object is loaded, current is built only if the stored address is not
 * blank. saveServer picks the local or the remote address of a server entity. saveSettings then
 * writes the chosen values, copies the server id into AppSettings and replaces current.
 * updateLocalUserId swaps the stored user id through a call to the server.
 */
package app.media

import app.settings2.AppSettings
import app.settings2.BooleanPref
import app.settings2.IntPref
import app.settings2.StringPref
import app.settings2.StringSetPref
import g8.AppUtils
import prirelor.quasi.tv.data.client.emby.EmbyClient
import prirelor.quasi.tv.data.client.emby.EmbyService
import prirelor.quasi.tv.data.database.entity.ServerEntity
import logging.Logger
import retrofit2.create
import java.io.IOException

object EmbyServerSettings {
    var address by StringPref("emby_server_address", "")
    /**
     * Private, so the port changes only through saveSettings.
     */
    private var port by IntPref("emby_server_port", 8096)
    var authToken by StringPref("emby_server_authToken", "")
    var accessToken by StringPref("emby_server_accessToken", "")
    var userId by StringPref("emby_userId", "")
    /**
     * The TV sections default to a set holding "1", and the movie sections default to an empty
     * set.
     */
    var tvSectionKeys by StringSetPref("emby_server_sectionKeys", setOf("1"))
    var movieSectionKeys by StringSetPref("emby_server_movieSectionKeys", emptySet())
    var httpsRequired by BooleanPref("emby_server_https", false)
    private var serverId by StringPref("emby_server_id", "")

    /**
     * The random id is generated on the first read of value and then stays the same for the life
     * of the process.
     */
    val lazyCache = lazy { AppUtils.randomId() }

    /**
     * Evaluated once, when the object is first used, so later changes to the prefs have no effect
     * here until saveSettings assigns a new client.
     */
    var current =
        if (address.isNotBlank()) EmbyLibraryClient(
            address,
            port,
            accessToken,
            httpsRequired,
            userId,
            tvSectionKeys.toList(),
            movieSectionKeys.toList()
        )
        else null

    fun saveServer(serverEntity: ServerEntity) {
        // The local address is tried only when both the address and the port are set, so a blank
        // address or port 0 skips the test.
        if (serverEntity.localAddress.isNotBlank() && serverEntity.localPort != 0) {
            val client = EmbyClient.buildClient(
                serverEntity.localAddress, serverEntity.localPort, userId,
                serverEntity.authToken, serverEntity.httpsRequired
            )
            val service = client.create<EmbyService>()
            // An IOException becomes null, so an unreachable host leads to the same remote
            // fallback as a reply that is not successful.
            val response = try {
                service.test().execute()
            } catch (e: IOException) {
                null
            }
            if (response?.isSuccessful == true) {
                saveSettings(
                    serverEntity.localAddress,
                    serverEntity.localPort,
                    serverEntity.authToken,
                    serverEntity.id,
                    serverEntity.httpsRequired
                )

                return
            } else {
                Logger.debug("Local ip test failed")
            }
        }

        // Reached when there is no local address, when the test throws, or when it returns a
        // status that is not successful; the remote address is saved without a test.
        saveSettings(
            serverEntity.remoteAddress,
            serverEntity.remotePort,
            serverEntity.authToken,
            serverEntity.id,
            serverEntity.httpsRequired
        )
    }

    fun saveSettings(
        address: String,
        port: Int,
        accessToken: String,
        serverId: String,
        httpsRequired: Boolean
    ) {
        Logger.debug("Updating emby repo: $address $port")

        this.address = address
        this.port = port
        this.httpsRequired = httpsRequired
        this.accessToken = accessToken
        this.serverId = serverId
        // The server id is written both to this object's own pref and to the app-wide content
        // server id.
        AppSettings.contentServerId = serverId

        // Besides the new values, the client takes the userId and section keys stored now, so a
        // change to those applies only after another saveSettings.
        current = EmbyLibraryClient(
            address,
            port,
            accessToken,
            httpsRequired,
            userId,
            tvSectionKeys.toList(),
            movieSectionKeys.toList()
        )
    }

    fun updateLocalUserId(serverEntity: ServerEntity) {
        val client = EmbyClient.buildExchangeClient(
            serverEntity.localAddress, serverEntity.localPort, serverEntity.authToken, serverEntity.httpsRequired
        )
        val service = client.create<EmbyService>()
        // This swaps the stored user id for the server's local one, and the entity's Connect access
        // key for the server's access token. With no body, both are kept. current is not rebuilt
        // here, so the new id is used from the next saveSettings.
        val response = service.exchangeUserId(userId).execute()
        response.body()?.let {
            Logger.debug("Updating to local user id ${it.localUserId}")
            this.userId = it.localUserId
            serverEntity.authToken = it.accessToken
        } ?: run {
            Logger.error("Failed to exchange local user id")
        }
    }
}
