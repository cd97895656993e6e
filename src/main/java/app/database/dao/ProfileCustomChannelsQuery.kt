package app.database.dao

import prirelor.quasi.tv.data.database.entity.ChannelEntity
import androidx.sqlite.SQLiteConnection

class ProfileCustomChannelsQuery(val profileId: Long) : (SQLiteConnection) -> List<ChannelEntity> {
    override fun invoke(connection: SQLiteConnection): List<ChannelEntity> {
        val sql = "SELECT ch.id as id, ch.name as name, ch.rules as rules, ch.custom as custom, ch.hidden as hidden, ch.ownerId as ownerId " +
                "FROM channel as ch " +
                "inner join profile_channel_relation on ch.id = profile_channel_relation.channelId " +
                "where profile_channel_relation.profileId = ? " +
                "and custom > 0"
        val statement = connection.prepare(sql)

        try {
            statement.bindLong(1, profileId)

            // Load entities here
            val entitiesList = mutableListOf<ChannelEntity>()
            while (statement.step()) {
                // These positions follow the SELECT list: 0 id, 1 name, 2 rules, 3 custom, 4
                // hidden, 5 ownerId.
                val entity = ChannelEntity(
                        statement.getText(1),
                        statement.getText(2),
                        statement.getLong(3).toInt() != 0,
                        statement.getLong(4).toInt() != 0,
                        if (statement.isNull(5)) {
                            null
                        } else {
                            statement.getLong(5)
                        }
                    ).apply {
                        id = statement.getLong(0)
                    }

                entitiesList += entity
            }

            // The list is empty when the profile has no custom channels.
            return entitiesList
        } finally {
            statement.close()
        }
    }
}
