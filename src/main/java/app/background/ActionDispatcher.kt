/*
 * A function object whose mode, fixed at construction, picks what invoke does with its single
 * untyped argument: build a server's error string, pass the argument to one of three helpers, or
 * empty the show table.
 */
package app.background

import prirelor.quasi.tv.data.database.entity.ServerEntity
import io.ktor.client.plugins.sse.BuildersKt
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.network.sockets.DatagramSendChannelKt
import io.ktor.server.http.content.StaticContentConfig
import androidx.sqlite.SQLiteConnection

internal class ActionDispatcher(private val mode: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? =
        when (mode) {
            0 -> {
                val server = p1 as ServerEntity
                server.toErrorString()
            }

            1 -> BuildersKt.s(p1 as HttpRequestBuilder)
            2 -> DatagramSendChannelKt.a(p1 as Throwable)
            3 -> StaticContentConfig.c(p1)
            else -> {
                val connection = p1 as SQLiteConnection
                // Any mode other than 0 to 3 lands here; the statement is closed in finally even
                // when step throws, and the branch returns Unit.
                val statement = connection.prepare("DELETE FROM show")
                try {
                    statement.step()
                } finally {
                    statement.close()
                }
                Unit
            }
        }
}
