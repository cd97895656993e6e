package app.database.dao

import androidx.sqlite.SQLiteConnection

/**
 * Remove the [channelId] from the owner [profileId]
 */
class RemoveChannelFromProfileAction(val channelId: Long, val profileId: Long) : (SQLiteConnection) -> Unit {
    override fun invoke(connection: SQLiteConnection) {
        val sql = "DELETE FROM profile_channel_relation WHERE channelId = ? AND profileId = ?"
        val statement = connection.prepare(sql)

        try {
            statement.bindLong(1, channelId)
            statement.bindLong(2, profileId)

            // One step runs the DELETE and removes every matching row. Having no match is not an
            // error.
            statement.step()
        } finally {
            statement.close()
        }
    }
}
