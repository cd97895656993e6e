/*
 * Stores the Plex server connection settings in preferences and the media source built from them.
 * saveServer tests the entity's local address and falls back to the remote one. saveSettings
 * writes the chosen values, copies the server id into AppSettings and replaces current. Unlike the
 * Emby client, the source takes no user id.
 */
package app.media

import app.settings2.AppSettings
import app.settings2.BooleanPref
import app.settings2.IntPref
import app.settings2.StringPref
import app.settings2.StringSetPref
import prirelor.quasi.tv.data.client.plex.PlexClient
import prirelor.quasi.tv.data.client.plex.PlexService
import prirelor.quasi.tv.data.database.entity.ServerEntity
import logging.Logger
import retrofit2.create
import java.io.IOException
import prefs.SettingsHolder

object PlexServerSettings {
    var address by StringPref("server_address", "")
    /**
     * Private, so the port changes only through saveSettings.
     */
    private var port by IntPref("server_port", 34200)
    var authToken by StringPref("server_authToken", "")
    /**
     * The default is the authToken value read when this pref is set up, so an unset access token
     * falls back to the auth token.
     */
    var accessToken by StringPref("server_accessToken", authToken)
    /**
     * When the set has never been stored, it defaults to the single older "server_sectionKey"
     * value, or to "1" if that is missing or null.
     */
    var tvSectionKeys by StringSetPref(
        "server_sectionKeys", setOf(
            SettingsHolder.settings.getString("server_sectionKey", "1") ?: "1"
        )
    )
    var movieSectionKeys by StringSetPref("server_movieSectionKeys", emptySet())
    var httpsRequired by BooleanPref("server_https", false)
    /**
     * Uses the same key as the server id in EmbyServerSettings, so saving either kind of server
     * overwrites the other's stored id.
     */
    private var serverId by StringPref("emby_server_id", "")

    /**
     * Built once, when the object is first used, and only when an address is stored; saveSettings
     * is the only place it is replaced.
     */
    var current =
        if (address.isNotBlank()) PlexMediaSource(
            address,
            port,
            accessToken,
            httpsRequired,
            tvSectionKeys.toList(),
            movieSectionKeys.toList()
        )
        else null

    fun saveServer(serverEntity: ServerEntity) {
        if (serverEntity.localAddress.isNotBlank() && serverEntity.localPort != 0) {
            val client = PlexClient.buildClient(
                serverEntity.localAddress,
                serverEntity.localPort,
                serverEntity.authToken,
                serverEntity.httpsRequired
            )
            val service = client.create<PlexService>()
            // A status that is not successful and an IOException both count as unreachable.
            val reachable = try {
                service.test().execute().isSuccessful
            } catch (e: IOException) {
                false
            }
            if (reachable) {
                saveSettings(
                    serverEntity.localAddress, serverEntity.localPort, serverEntity.authToken,
                    serverEntity.id, serverEntity.httpsRequired
                )
                return
            } else {
                Logger.debug("Local ip test failed")
            }
        }

        // The remote address and port are saved without a test.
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
        token: String,
        serverId: String,
        httpsRequired: Boolean
    ) {
        Logger.debug("Updating plex repo: $address $port")
        this.address = address
        this.port = port
        this.httpsRequired = httpsRequired
        this.accessToken = token
        this.serverId = serverId
        AppSettings.contentServerId = serverId

        // The client takes the section keys stored now, so changing those needs another
        // saveSettings call to apply.
        current = PlexMediaSource(
            address,
            port,
            token,
            httpsRequired,
            tvSectionKeys.toList(),
            movieSectionKeys.toList()
        )
    }
}
