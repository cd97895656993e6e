/*
 * Asks the connect service for the servers linked to a token, drops entries without a server id,
 * and probes each one with a test request, first on its local address and then on its remote
 * address. findServer returns the first reachable server whose id matches the last used client id
 * and stores that id again. fetchServers returns every reachable server, and throws when there
 * were candidates but none of them answered.
 */
package app.background

import android.net.Uri
import prirelor.quasi.tv.R
import prirelor.quasi.tv.data.client.emby.EmbyClient
import prirelor.quasi.tv.data.client.emby.EmbyConnectClient
import prirelor.quasi.tv.data.client.emby.EmbyConnectService
import prirelor.quasi.tv.data.client.emby.EmbyService
import prirelor.quasi.tv.data.database.entity.ServerEntity
import prirelor.quasi.tv.data.model.emby.EmbyServer
import app.media.EmbyServerSettings
import app.settings2.AppSettings
import logging.Logger
import g8.AppUtils

/**
 * Finds all the servers that are available for a user to connect to.
 */
class EmbyServerFetcher: ServerLookup {
    companion object {

        /**
         * Filter out any invalid servers.
         */
        private fun filterValidServers(servers: List<EmbyServer>): ArrayList<EmbyServer> {
            val filteredServers = ArrayList<EmbyServer>()

            for (server in servers) {
                // Only an empty serverId is rejected, and the input order is kept.
                if (server.serverId.isNotEmpty()) {
                    filteredServers.add(server)
                }
            }

            return filteredServers
        }

        /**
         * Test whether we can connect to the provided server.
         */
        private fun testServer(server: EmbyServer): ServerEntity? {
            val serverEntity = server.toServerEntity()
            Logger.instance.d("Testing server: $serverEntity")

            var result = false

            // Any exception from building or calling the client is logged and counted as a failed
            // test rather than propagated.
            try {
                val client = EmbyClient.buildClient(
                    serverEntity.localAddress,
                    serverEntity.localPort,
                    EmbyServerSettings.userId,
                    serverEntity.authToken,
                    serverEntity.httpsRequired)
                result = client.create(EmbyService::class.java).test().execute().isSuccessful
            } catch (e: Exception) {
                Logger.instance.error(e)
            }

            // Only fall back to the remote address when the local one didn't work
            if (!result) {
                try {
                    // An empty remote host or a remote port of 0 skips the second attempt and
                    // leaves result false.
                    if (serverEntity.remoteAddress.isNotEmpty() &&
                        serverEntity.remotePort != 0) {
                        val client = EmbyClient.buildClient(
                            serverEntity.remoteAddress,
                            serverEntity.remotePort,
                            EmbyServerSettings.userId,
                            serverEntity.authToken,
                            serverEntity.httpsRequired)
                        result = client.create(EmbyService::class.java).test().execute().isSuccessful
                    }
                } catch (e: Exception) {
                    Logger.instance.error(e)
                }
            }

            // Null means neither address answered with a success status.
            return if (result) {
                serverEntity
            } else {
                null
            }
        }

        /**
         * Convert an Emby server to a server entity.
         */
        private fun EmbyServer.toServerEntity(): ServerEntity {
            val name = name
            val remoteAddress = publicAddress
            val localAddress = localAddress

            // A local address containing "https" sets the https flag for both addresses. A host
            // that Uri cannot parse becomes an empty string, and a port that is absent comes
            // through as -1 from Uri.getPort.
            return if (localAddress.contains("https")) {
                ServerEntity(
                    serverId,
                    name,
                    true,
                    Uri.parse(localAddress).host ?: "",
                    Uri.parse(localAddress).port,
                    Uri.parse(remoteAddress).host ?: "",
                    Uri.parse(remoteAddress).port,
                    accessKey
                )
            } else {
                ServerEntity(
                    serverId,
                    name,
                    false,
                    Uri.parse(localAddress).host ?: "",
                    Uri.parse(localAddress).port,
                    Uri.parse(remoteAddress).host ?: "",
                    Uri.parse(remoteAddress).port,
                    accessKey
                )
            }
        }
    }

    override fun findServer(accessToken: String): ServerEntity? {
        // The token both builds the client and is sent as the user token header; a null body skips
        // straight to returning null.
        val embyConnect = EmbyConnectClient.buildClient(accessToken)
            .create(EmbyConnectService::class.java)
            .getServers(EmbyServerSettings.userId, mapOf(
                "Accept" to "application/json",
                "X-Application" to "QuasiTV/3.0.0",
                "X-Connect-UserToken" to accessToken)).execute().body()

        if (embyConnect != null) {
            val servers = filterValidServers(embyConnect)
            val validMostRecentServers = ArrayList<EmbyServer>()

            // Try find the server that was last used.
            for (server in servers) {
                // Only servers whose id equals the stored last client id become candidates, so
                // with no match the method returns null without testing anything.
                if (server.serverId == AppSettings.serverLastClientId) {
                    validMostRecentServers.add(server)
                }
            }

            // Then choose the first server that works.
            for (server in validMostRecentServers) {
                val serverEntity = testServer(server)
                if (serverEntity != null) {
                    // Storing the id again keeps the saved value in step with the server actually
                    // returned.
                    AppSettings.serverLastClientId = server.serverId
                    return serverEntity
                }
            }
        }

        return null
    }

    /**
     * Get a list of servers that we can connect to.
     */
    fun fetchServers(authToken: String): List<ServerEntity> {
        val embyConnect = EmbyConnectClient.buildClient(authToken)
            .create(EmbyConnectService::class.java)
            .getServers(EmbyServerSettings.userId, mapOf(
                "Accept" to "application/json",
                "X-Application" to "QuasiTV/3.0.0",
                "X-Connect-UserToken" to authToken)).execute().body()

        if (embyConnect != null) {
            val servers = filterValidServers(embyConnect)
            val validServers = ArrayList<ServerEntity>()

            // Servers are tested one after another, so the total wait grows with the length of the
            // list.
            for (embyServer in servers) {
                val server = testServer(embyServer)
                if (server != null) {
                    validServers.add(server)
                }
            }

            // Throws only when there were candidates and none answered. For example, two failing
            // servers give the localized error text followed by both error strings joined with
            // commas, while an empty list simply returns empty.
            if (validServers.isEmpty() && servers.isNotEmpty()) {
                val serversDump = servers.map { it.toServerEntity() }
                    .joinToString(separator = ", ") { it.toErrorString() }
                throw RuntimeException(
                    AppUtils.getStringResource(R.string.error_failed_to_connect) + " - " + serversDump
                )
            }

            return validServers
        }

        return emptyList()
    }
}
