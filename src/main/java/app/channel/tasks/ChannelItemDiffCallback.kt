/*
 * Lets a leanback adapter diff its items: it treats them as channel list items when the type is 0
 * and as profile entities for any other type.
 */
package app.channel.tasks

import androidx.leanback.widget.DiffCallback
import prirelor.quasi.tv.data.database.entity.ProfileEntity
import prirelor.quasi.tv.ui.channels.ChannelListItem

class ChannelItemDiffCallback(private val type: Int) : DiffCallback<Any>() {

    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
        when (this.type) {
            0 -> {
                val item1 = oldItem as ChannelListItem
                val item2 = newItem as ChannelListItem
                // Identity uses the first entity's id plus the friendly name. Two items with empty
                // entity lists both yield null ids, which match.
                return item1.entities.firstOrNull()?.id == item2.entities.firstOrNull()?.id &&
                    item1.friendlyName == item2.friendlyName
            }
            else -> {
                val item1 = oldItem as ProfileEntity
                val item2 = newItem as ProfileEntity
                return item1.id == item2.id
            }
        }
    }

    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
        when (this.type) {
            0 -> {
                val item1 = oldItem as ChannelListItem
                val item2 = newItem as ChannelListItem
                // Contents compare only the first entities with equals, so later entities do not
                // affect the result.
                return item1.entities.firstOrNull() == item2.entities.firstOrNull()
            }
            else -> {
                val item1 = oldItem as ProfileEntity
                val item2 = newItem as ProfileEntity
                return item1 == item2
            }
        }
    }

}
