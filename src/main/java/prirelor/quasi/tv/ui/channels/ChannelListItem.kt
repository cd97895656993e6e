/*
 * A channel group made of a display name and its channel entities, read and written by the
 * generated Moshi adapter.
 */
package prirelor.quasi.tv.ui.channels

import com.squareup.moshi.JsonClass
import prirelor.quasi.tv.data.database.entity.ChannelEntity

@JsonClass(generateAdapter = true)
data class ChannelListItem(
    val friendlyName: String,
    val entities: List<ChannelEntity>
)
