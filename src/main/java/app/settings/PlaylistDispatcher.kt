/*
 * Selects one of three callbacks by kind. Kind 0 refreshes the UpgradeFragment actions. Kind 1
 * loads one playlist row by id from a SQLite connection and returns it as a PlaylistEntity, or
 * null. Any other kind registers a GET handler for collection export on a Ktor Route.
 */
package app.settings

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection

import app.channel.export.CollectionExportRoute
import app.channel.export.ExportChannelServer
import prirelor.quasi.tv.data.database.entity.PlaylistEntity
import io.ktor.server.routing.Route
import io.ktor.server.routing.get

class PlaylistDispatcher(
    val target: Any?,
    val kind: Int,
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> {
            val fragment = target as UpgradeFragment
            fragment.refreshActions()
            Unit
        }
        1 -> {
            val id = target as String
            val connection = p1 as SQLiteConnection
            val statement = connection.prepare("SELECT * FROM playlist where id = ?")
            try {
                statement.bindText(1, id)
                // Column indexes are resolved before stepping and throw if a column is missing
                // from the result.
                val idIndex = getColumnIndexOrThrow(statement, "id")
                val titleIndex = getColumnIndexOrThrow(statement, "title")
                val updatedAtIndex = getColumnIndexOrThrow(statement, "updatedAt")
                val contentsIndex = getColumnIndexOrThrow(statement, "contents")
                // Only the first matching row is read; when there is no row, null is returned.
                if (statement.step()) {
                    PlaylistEntity(
                        statement.getText(idIndex),
                        statement.getText(titleIndex),
                        statement.getLong(updatedAtIndex),
                        statement.getText(contentsIndex)
                    )
                } else {
                    null
                }
            } finally {
                // Closed in finally whether the read succeeds or throws.
                statement.close()
            }
        }
        else -> {
            val server = target as ExportChannelServer
            val route = p1 as Route
            route.get(CollectionExportRoute(server))
            Unit
        }
    }
}
