package app.database.dao

import androidx.sqlite.SQLiteConnection

class ChannelUsageCountQuery(val channelId: Long) : (SQLiteConnection) -> Long {
    override fun invoke(connection: SQLiteConnection): Long {
        // Counts links across all profiles, so 0 means no profile uses the channel.
        val sql = "SELECT COUNT(profileId) FROM profile_channel_relation WHERE channelId = ?"
        val statement = connection.prepare(sql)
        try {
            statement.bindLong(1, channelId)

            return if (statement.step()) {
                statement.getLong(0)
            } else {
                0L
            }
        } finally {
            statement.close()
        }
    }
}
