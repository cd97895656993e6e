package app.channel.export

import prirelor.quasi.tv.data.database.entity.ChannelEntity
import java.util.Locale

/**
 * Orders channels by name, ignoring case in the default locale.
 */
class ChannelNameComparator: Comparator<ChannelEntity> {
    override fun compare(p0: ChannelEntity, p1: ChannelEntity): Int {
        // Names differing only in case compare equal and return 0.
        return compareValues(p0.name.lowercase(Locale.getDefault()), p1.name.lowercase(Locale.getDefault()))
    }
}
