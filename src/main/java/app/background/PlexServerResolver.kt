/*
 * Finds Plex media servers for an account token: it fetches the account's resources, keeps those
 * that provide a server, and turns each into a ServerEntity. For each resource it probes local and
 * external connections in order, keeps the first reachable one of each kind, and decides which
 * addresses and HTTPS flag to store. findServer returns only the resource matching the remembered
 * client id. listServers returns every reachable server, or throws an error naming the servers it
 * found but could not reach.
 */
package app.background

import android.net.Uri
import logging.Logger
import app.settings2.AppSettings
import g8.AppUtils
import prirelor.quasi.tv.R
import prirelor.quasi.tv.data.client.plex.PlexClient
import prirelor.quasi.tv.data.client.plex.PlexService
import prirelor.quasi.tv.data.client.plex.PlexTvClient
import prirelor.quasi.tv.data.client.plex.PlexTvService
import prirelor.quasi.tv.data.database.entity.ServerEntity
import prirelor.quasi.tv.data.model.plex.PlexResource
import prirelor.quasi.tv.data.model.plex.PlexServerConnection
import java.util.Locale

class PlexServerResolver : ServerLookup {

    override fun findServer(
        authToken: String
    ): ServerEntity? {
        // Any failure, including network errors, is logged and becomes null. A null body or no
        // matching resource also gives null.
        return runCatching {
            val plexTvService = PlexTvClient.buildClient(authToken)
                .create(PlexTvService::class.java)

            plexTvService.getResources().execute().body()
                ?.filter { resource ->
                    resource.provides?.contains("server") == true
                }
                ?.firstOrNull { resource ->
                    resource.clientIdentifier == AppSettings.serverLastClientId
                }
                ?.let { resource ->
                    buildServerEntity(resource, authToken, true)
                }
        }
            .onFailure { error ->
                Logger.errorFormatted("safeRun %s", error, error.message)
            }
            .getOrNull()
    }

    fun listServers(
        authToken: String
    ): List<ServerEntity> {
        var failure: RuntimeException? = null
        // runCatching is inline, so returning validServers leaves listServers itself. The failure
        // is held in a variable and thrown after the block so that onFailure does not swallow it.
        runCatching {
            val plexTvService = PlexTvClient.buildClient(authToken)
                .create(PlexTvService::class.java)

            val resources = plexTvService.getResources().execute().body()
                ?.filter { resource ->
                    resource.provides?.contains("server") == true
                }
                ?: return@runCatching

            val validServers = resources.mapNotNull { resource ->
                buildServerEntity(resource, authToken, true)
            }

            // A non-empty probed list is returned as soon as one server answers. An empty list is
            // returned when the account has no server resources at all.
            if (validServers.isNotEmpty() || resources.isEmpty()) {
                return validServers
            }

            // A null timeout skips probing because canConnect then returns true. Each entity
            // therefore takes its first addressed connections and is used only to name the
            // unreachable servers in the error.
            val fallbackServers = resources.mapNotNull { resource ->
                buildServerEntity(resource, authToken, false)
            }

            // This list is empty only when no resource had a connection with a non-blank address.
            if (fallbackServers.isEmpty()) {
                 return emptyList()
            }

            failure = RuntimeException(
                AppUtils.getString(R.string.error_failed_to_connect)
                        + " - "
                        + fallbackServers.joinToString(", ") { server ->
                    server.toErrorString()
                }
            )
        }
            .onFailure { error ->
                Logger.errorFormatted("safeRun %s", error, error.message)
            }
        failure?.let { throw it }
        return emptyList()
    }

    fun buildServerEntity(
        resource: PlexResource,
        authToken: String,
        withTimeout: Boolean
    ): ServerEntity? {
        val (title, connections) = resource.run { name to connections }

        // A missing resource name falls back to a fixed placeholder label.
        val connection = title ?: "No Server Found"
        val localConnection = connections
            ?.filter { connection ->
                connection.local && !connection.address.isNullOrBlank()
            }
            .orEmpty()
        val externalConnection = connections
            ?.filter { connection ->
                !connection.local && !connection.address.isNullOrBlank()
            }
            .orEmpty()

        // Candidates are tried in list order and probing stops at the first success. The timeout
        // is 5 for local and 10 for external connections, and null turns probing off.
        val validLocalConnection = localConnection
            .firstNotNullOfOrNull {
                probeConnection(
                    connection = it,
                    resource = resource,
                    authToken = authToken,
                    timeout = if (withTimeout) 5L else null
                )
            }
        val validExternalConnection = externalConnection
            .firstNotNullOfOrNull {
                probeConnection(
                    connection = it,
                    resource = resource,
                    authToken = authToken,
                    timeout = if (withTimeout) 10L else null
                )
            }
        // The resource's own access token is preferred over the account token.
        val accessTokenForServer = resource.accessToken ?: authToken

        // Local and remote addresses are stored together only when they agree on HTTPS, because
        // the entity has one httpsRequired flag; otherwise local wins. For example, local over
        // https and external over http gives a local-only entity with an empty remote address and
        // port 0.
        return when {
            validLocalConnection != null && validExternalConnection != null &&
                    validLocalConnection.https == validExternalConnection.https -> {
                ServerEntity(
                    id = resource.clientIdentifier,
                    name = connection,
                    httpsRequired = validLocalConnection.https,
                    localAddress = validLocalConnection.address,
                    localPort = validLocalConnection.port,
                    remoteAddress = validExternalConnection.address,
                    remotePort = validExternalConnection.port,
                    authToken = accessTokenForServer,
                )
            }
            validLocalConnection != null -> {
                ServerEntity(
                    id = resource.clientIdentifier,
                    name = connection,
                    httpsRequired = validLocalConnection.https,
                    localAddress = validLocalConnection.address,
                    localPort = validLocalConnection.port,
                    remoteAddress = "",
                    remotePort = 0,
                    authToken = accessTokenForServer
                )
            }
            validExternalConnection != null -> {
                ServerEntity(
                    id = resource.clientIdentifier,
                    name = connection,
                    httpsRequired = validExternalConnection.https,
                    localAddress = "",
                    localPort = 0,
                    remoteAddress = validExternalConnection.address,
                    remotePort = validExternalConnection.port,
                    authToken = accessTokenForServer
                )
            }
            else -> {
                // A resource with no reachable connection of either kind is dropped.
                null
            }
        }
    }

    fun probeConnection(
        connection: PlexServerConnection,
        resource: PlexResource,
        authToken: String,
        timeout: Long?
    ): ValidConnection? {
        // Only timed runs are logged, because untimed runs make no network call.
        if (timeout != null) {
            Logger.debug("Testing connection: $connection")
        }

        return try {
            // HTTPS is tried first when the connection advertises it. The host comes from the
            // connection URI, falling back to the raw address when the URI has no host.
            if (connection.protocol.lowercase(Locale.getDefault()) == "https") {
                if (canConnect(connection, resource, authToken, timeout, true)) {
                    return ValidConnection(
                        address = Uri.parse(connection.uri).host ?: connection.address,
                        port = connection.port,
                        https = true
                    )
                }
            }

            // Plain HTTP against the raw address is tried only when the resource does not require
            // HTTPS, including after a failed HTTPS attempt.
            if (!resource.httpsRequired
                && canConnect(connection, resource, authToken, timeout, false)
            ) {
                return ValidConnection(
                    address = connection.address,
                    port = connection.port,
                    https = false
                )
            }

            null
        } catch (error: Exception) {
            Logger.error(error)
            null
        }
    }


    fun canConnect(
        connection: PlexServerConnection,
        resource: PlexResource,
        authToken: String,
        timeout: Long?,
        https: Boolean
    ): Boolean {
        // A null timeout reports success without contacting the server, and the fallback in
        // listServers relies on this.
        if (timeout == null) {
            return true
        }

        try {
            val client = if (https) {
                PlexClient.buildClient(
                    host = Uri.parse(connection.uri).host ?: connection.address,
                    port = connection.port,
                    authToken = resource.accessToken ?: authToken,
                    httpsRequired = true,
                    timeout = timeout
                )
            } else {
                PlexClient.buildClient(
                    host = connection.address,
                    port = connection.port,
                    authToken = resource.accessToken ?: authToken,
                    httpsRequired = false,
                    timeout = timeout
                )
            }.create(
                PlexService::class.java
            )

            // A connection counts as reachable only if the test call returns a successful HTTP
            // status; exceptions such as timeouts give false.
            return client.test().execute().isSuccessful
        } catch (error: Exception) {
            Logger.error(error)
            return false
        }
    }

    /**
     * Holds the address, port and scheme of a connection that passed probing or was accepted
     * without a probe.
     */
    data class ValidConnection(
        val address: String,
        val port: Int,
        val https: Boolean
    )
}
