/*
 * Bundles the state that SyncSocketConnector reads: the server address, port and bearer token,
 * stored in preferences, plus the running flag, the schedule helper and one Ktor CIO client with
 * WebSockets installed.
 */
package app.sync2

import android.content.Context
import app.background.SyncScheduler
import app.settings2.IntPref
import app.settings2.StringPref
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.websocket.WebSockets

class SyncClient(
    val context: Context
) {
    val addressPref = StringPref("quasitv_sync_server_address", "")
    val portPref = IntPref("quasitv_sync_server_port", 51234)
    val authTokenPref = StringPref("quasitv_sync_server_authToken", "")

    /**
     * Reads and writes go through addressPref, whose default is an empty string; port defaults to
     * 51234 and the token to empty.
     */
    var address: String by addressPref

    var port: Int by portPref

    var authToken: String by authTokenPref

    /**
     * SyncSocketConnector keeps reconnecting and reading frames only while this is true.
     */
    var running: Boolean = false

    val scheduler = SyncScheduler()

    val client = HttpClient(CIO) {
        install(WebSockets)
    }
}
