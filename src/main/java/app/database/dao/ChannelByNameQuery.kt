package app.database.dao

import androidx.room.util.getColumnIndexOrThrow
import prirelor.quasi.tv.data.database.entity.ChannelEntity
import androidx.sqlite.SQLiteConnection

/** Returns a single channel with the explicit name, null if not found */
class ChannelByNameQuery(val channelName: String) : (SQLiteConnection) -> ChannelEntity? {
    override fun invoke(connection: SQLiteConnection): ChannelEntity? {
        // Single channel entity by name
        val sql = "SELECT * from channel where name = ?"
        val statement = connection.prepare(sql)

        try {
            statement.bindText(1, channelName)

            // SELECT * does not fix the column order, so the indexes are looked up by name.
            val names = getColumnIndexOrThrow(statement, "name")
            val rules = getColumnIndexOrThrow(statement, "rules")
            val custom = getColumnIndexOrThrow(statement, "custom")
            val hidden = getColumnIndexOrThrow(statement, "hidden")
            val owners = getColumnIndexOrThrow(statement, "ownerId")
            val ids = getColumnIndexOrThrow(statement, "id")

            // Only the first matching row is read. Any further rows with the same name are
            // ignored.
            return if (statement.step()) {
                ChannelEntity(
                    statement.getText(names),
                    statement.getText(rules),
                    statement.getLong(custom).toInt() != 0,
                    statement.getLong(hidden).toInt() != 0,
                    if (statement.isNull(owners)) {
                        null
                    } else {
                        statement.getLong(owners)
                    }
                ).apply {
                    id = statement.getLong(ids)
                }
            } else {
                null
            }
        } finally {
            // Runs even when binding or reading throws, so the statement is always released.
            statement.close()
        }
    }
}
