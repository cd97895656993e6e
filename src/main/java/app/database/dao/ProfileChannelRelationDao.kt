/*
 * Declares the profile-channel relation operations and implements only replaceAll, which is built
 * from the abstract ones.
 */
package app.database.dao

import prirelor.quasi.tv.data.database.entity.ProfileChannelRelationEntity

abstract class ProfileChannelRelationDao {
    abstract fun delete(items: List<ProfileChannelRelationEntity>)

    abstract fun insert(item: ProfileChannelRelationEntity): Long

    abstract fun insertAll(items: List<ProfileChannelRelationEntity>): List<Long>

    abstract fun update(items: Array<ProfileChannelRelationEntity>)

    abstract fun deleteAll()

    abstract fun deleteByChannelId(channelId: Long)

    abstract fun countRelations(profileId: Long, channelId: Long): Long

    abstract fun countByProfileId(profileId: Long): Long

    abstract fun deleteRelation(profileId: Long, channelId: Long)

    abstract fun getAll(): List<ProfileChannelRelationEntity>

    /**
     * Deletes before inserting, so afterwards only the given items remain. The two calls are made
     * one after the other, and nothing here joins them in one transaction.
     */
    fun replaceAll(items: List<ProfileChannelRelationEntity>) {
        deleteAll()
        insertAll(items)
    }
}
