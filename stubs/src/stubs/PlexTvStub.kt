// Stands in for plex.tv: the calls of PlexTvService (api/v2/pins create and poll, api/v2/resources).
// A pin gets its authToken once the test links it with linkPin(code), as a user would on the
// plex.tv/link page; resources need that account token (else 401) and list the servers added
// with addServer, each with one local connection on this machine.
package stubs

import java.time.Instant
import java.util.UUID

class PlexTvStub : StubServer() {
    private class Pin(val id: Int, val code: String, val clientId: String, val created: Instant, var authToken: String? = null)
    private val pins = mutableListOf<Pin>()
    private val accountTokens = mutableSetOf<String>()
    private val servers = mutableListOf<Map<String, Any?>>()

    /** Links the pin with this code to an account, as the user does on the link page; returns the account token. */
    @Synchronized
    fun linkPin(code: String): String {
        val pin = pins.first { it.code == code }
        return UUID.randomUUID().toString().also { pin.authToken = it; accountTokens += it }
    }

    /** The code of the newest pin, as the app shows it on screen. */
    val lastCode get() = pins.last().code

    /** Lists a Plex server under the account. */
    fun addServer(server: PlexServerStub, name: String = server.library.data.s("serverName")) {
        servers += mapOf(
            "name" to name, "clientIdentifier" to server.machineIdentifier, "provides" to "server", "product" to "Plex Media Server",
            "owned" to true, "home" to false, "presence" to true, "httpsRequired" to false, "relay" to false, "synced" to false,
            "publicAddressMatches" to true, "accessToken" to server.token, "connections" to listOf(mapOf(
                "protocol" to "http", "address" to server.host, "port" to server.port, "uri" to server.baseUrl,
                "local" to true, "relay" to false, "IPv6" to false)))
    }

    @Synchronized
    override fun handle(req: Req): Reply {
        val clientId = req.header("X-Plex-Client-Identifier") ?: return Reply(400, mapOf("error" to "X-Plex-Client-Identifier missing"))
        return when {
            req.method == "POST" && req.path == "api/v2/pins" -> {
                val code = (1..4).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".random() }.joinToString("")
                val pin = Pin(pins.size + 1000, code, clientId, Instant.now())
                pins += pin
                Reply(201, json(pin))
            }
            req.method == "GET" && req.path.startsWith("api/v2/pins/") -> {
                val pin = pins.firstOrNull { it.id.toString() == req.path.substringAfterLast('/') && it.clientId == clientId }
                if (pin == null) notFound else Reply(200, json(pin))
            }
            req.method == "GET" && req.path == "api/v2/resources" ->
                if (req.header("X-Plex-Token") in accountTokens) Reply(200, servers) else unauthorized
            else -> notFound
        }
    }

    private fun json(pin: Pin) = mapOf(
        "id" to pin.id, "code" to pin.code, "clientIdentifier" to pin.clientId, "product" to "QuasiTV", "trusted" to false,
        "createdAt" to pin.created.toString(), "expiresAt" to pin.created.plusSeconds(1800).toString(),
        "expiresIn" to 1800, "authToken" to pin.authToken)
}
