/*
 * Backup payload holding a server id, an owner id, and channel, profile and profile-channel
 * relation entity lists, all required when deserialized.
 */
package prirelor.quasi.tv.data.model

import com.squareup.moshi.JsonClass
import prirelor.quasi.tv.data.database.entity.ChannelEntity
import prirelor.quasi.tv.data.database.entity.ProfileChannelRelationEntity
import prirelor.quasi.tv.data.database.entity.ProfileEntity

@JsonClass(generateAdapter = true)
data class BackupExport(
		val serverId: String,
		val ownerId: Long,
		val channels: List<ChannelEntity>,
		val profiles: List<ProfileEntity>,
		val profileChannelRelations: List<ProfileChannelRelationEntity>
)
