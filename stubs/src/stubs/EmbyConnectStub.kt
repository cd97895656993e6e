// Stands in for Emby Connect: the calls of EmbyConnectService under /service/ (pin create, pin
// status, pin/authenticate, servers). A pin is confirmed when the test calls confirmPin, as the
// user does on the Emby Connect site; servers needs the X-Connect-UserToken from pin/authenticate.
package stubs

import java.util.UUID

class EmbyConnectStub(private val library: Library = Library()) : StubServer() {
    private class Pin(val pin: String, val deviceId: String, var userId: String? = null)
    private val pins = mutableListOf<Pin>()
    private val tokens = mutableMapOf<String, String>()
    private val servers = mutableListOf<EmbyServerStub>()

    /** The app's Connect base URL: paths resolve against /service/. */
    override val baseUrl get() = "http://$host:$port/service/"

    val lastPin get() = pins.last().pin

    /** Confirms a pin for a Connect user of the data file (the first one unless named). */
    @Synchronized
    fun confirmPin(pin: String, userName: String = library.data["connectUsers"].list().first().s("name")) {
        pins.first { it.pin == pin }.userId = library.data["connectUsers"].list().first { it.s("name") == userName }.s("id")
    }

    /** Lists an Emby server under every Connect user linked to it. */
    fun addServer(server: EmbyServerStub) { servers += server }

    @Synchronized
    override fun handle(req: Req): Reply {
        if (!req.path.startsWith("service/")) return notFound
        val q = req.query
        val pin = pins.firstOrNull { it.pin == q["pin"] && it.deviceId == q["deviceId"] }
        return when (req.method + " " + req.path.removePrefix("service/")) {
            "POST pin" -> {
                val deviceId = q["deviceId"] ?: return Reply(400)
                val p = Pin((1..6).map { "0123456789".random() }.joinToString(""), deviceId)
                pins += p
                Reply(200, mapOf("Pin" to p.pin, "IsConfirmed" to false, "IsExpired" to false))
            }
            "GET pin" -> if (pin == null) notFound else Reply(200, mapOf("Pin" to pin.pin, "IsConfirmed" to (pin.userId != null), "IsExpired" to false))
            "POST pin/authenticate" -> {
                val userId = pin?.userId ?: return Reply(400, mapOf("error" to "pin not confirmed"))
                val token = UUID.randomUUID().toString()
                tokens[token] = userId
                pins -= pin
                Reply(200, mapOf("UserId" to userId, "AccessToken" to token))
            }
            "GET servers" -> {
                val userId = tokens[req.header("X-Connect-UserToken")]
                if (userId == null || userId != q["userId"]) return unauthorized
                Reply(200, servers.filter { s -> s.linkedConnectUsers.containsKey(userId) }.map {
                    mapOf("Id" to it.library.serverId, "Name" to it.library.data.s("serverName"), "Url" to it.baseUrl,
                        "LocalAddress" to it.baseUrl, "AccessKey" to it.accessKey, "SystemId" to it.library.serverId)
                })
            }
            else -> notFound
        }
    }
}
