package app.database.dao

import androidx.sqlite.SQLiteConnection

class ChannelProfileCountQuery(val channelId: Long, val profileId: Long) : (SQLiteConnection) -> Long {
    override fun invoke(connection: SQLiteConnection): Long {
        // A result above 0 means the channel is linked to the profile. Duplicate links are each
        // counted.
        val sql = "SELECT COUNT(profileId) FROM profile_channel_relation WHERE channelId = ? AND profileId = ?"
        val statement = connection.prepare(sql)
        try {
            statement.bindLong(1, channelId)
            statement.bindLong(2, profileId)

            return if (statement.step()) {
                // COUNT always yields one row, so the 0 fallback covers only a failed step.
                statement.getLong(0)
            } else {
                0L
            }
        } finally {
            statement.close()
        }
    }
}
