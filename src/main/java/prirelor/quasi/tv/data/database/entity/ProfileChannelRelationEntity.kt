/*
 * Profile–channel link whose id sits outside the primary constructor, so equals, hashCode and copy
 * all ignore it.
 */
package prirelor.quasi.tv.data.database.entity

import com.squareup.moshi.JsonClass

/**
 * Links a channel to a profile.
 */
@JsonClass(generateAdapter = true)
data class ProfileChannelRelationEntity(
  var profileId: Long,
  var channelId: Long
) {
  constructor(profileId: Long, channelId: Long, id: Long) : this(profileId, channelId) {
    this.id = id
  }

  var id: Long = 0

}
