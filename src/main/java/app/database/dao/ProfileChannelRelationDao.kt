package app.database.dao

import prirelor.quasi.tv.data.database.entity.ProfileChannelRelationEntity

abstract class ProfileChannelRelationDao {
    abstract fun deleteAll()

    abstract fun countRelations(profileId: Long, channelId: Long): Long

    abstract fun countByProfileId(profileId: Long): Long

    abstract fun deleteRelation(profileId: Long, channelId: Long)

    abstract fun getAll(): List<ProfileChannelRelationEntity>
}
