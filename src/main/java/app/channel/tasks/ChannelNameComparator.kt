/*
 * Orders channel entities by name through compareValues. The import task sorts its batch with it.
 */
package app.channel.tasks

import prirelor.quasi.tv.data.database.entity.ChannelEntity

class ChannelNameComparator : Comparator<ChannelEntity> {
    override fun compare(o1: ChannelEntity, o2: ChannelEntity): Int {
        return compareValues(o1.name, o2.name)
    }
}
