/*
 * Wraps several one-argument bodies in one callable, and kind picks which one runs. Kinds 1 to 7
 * cast the argument and hand it on. Kind 8 rebuilds the channel table through a
 * SupportSQLiteDatabase, and any other kind empties the profile table through a SQLiteConnection.
 */
package app.database2

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.db.SupportSQLiteDatabase
import io.ktor.client.HttpClientConfig
import io.ktor.client.HttpClientJvmKt
import io.ktor.client.plugins.api.ClientPluginBuilder
import io.ktor.client.plugins.observer.ResponseObserverKt
import io.ktor.client.request.BuildersJvmKt
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.CookieDateParser
import io.ktor.http.cio.ConnectionOptions
import io.ktor.network.sockets.SocketOptions
import io.ktor.network.sockets.TcpSocketBuilder
import io.ktor.server.application.PluginBuilder
import io.ktor.server.engine.ShutDownUrl

/**
 * One function object shared by several one-argument lambdas; [kind] selects the body that runs.
 */
class DatabaseMigrationStep(@JvmField val kind: Int) : (Any?) -> Any? {

    override fun invoke(arg: Any?): Any? = when (kind) {
        // Ignores the given error
        0 -> Unit
        1 -> BuildersJvmKt.n(arg as HttpRequestBuilder)
        2 -> HttpClientJvmKt.a(arg as HttpClientConfig<*>)
        3 -> ResponseObserverKt.a(arg as ClientPluginBuilder<*>)
        4 -> CookieDateParser.f(arg as Char)
        5 -> ConnectionOptions.a(arg as Pair<*, *>)
        6 -> TcpSocketBuilder.d(arg as SocketOptions.TCPClientSocketOptions)
        7 -> ShutDownUrl.a(arg as PluginBuilder<*>)
        8 -> {
            // Rebuilds the channel table with the hidden column
            val db = arg as SupportSQLiteDatabase
            // The old table is renamed so its rows can be copied into the new schema; its index
            // keeps the old name, hence the DROP INDEX before it is recreated.
            db.execSQL("ALTER TABLE channel RENAME TO temp_channel")
            db.execSQL("CREATE TABLE IF NOT EXISTS `channel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL COLLATE NOCASE, `rules` TEXT NOT NULL, `custom` INTEGER NOT NULL, `hidden` INTEGER NOT NULL)")
            db.execSQL("DROP INDEX IF EXISTS index_channel_name")
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_channel_name` ON `channel` (`name`)")
            // Each copied row gets hidden = 0. Because name is COLLATE NOCASE and uniquely
            // indexed, the copy fails if two old names differ only in case, such as News and news.
            db.execSQL("INSERT INTO channel (id, name, rules, custom, hidden) select id, name, rules, custom, 0 from temp_channel")
            db.execSQL("DROP TABLE temp_channel")
            Unit
        }
        else -> {
            // Deletes all profiles
            val connection = arg as SQLiteConnection
            val statement = connection.prepare("DELETE FROM profile")
            try {
                // The statement is closed in finally even if step throws.
                statement.step()
            } finally {
                statement.close()
            }
            Unit
        }
    }
}
