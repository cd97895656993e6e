package app.channel.export

import prirelor.quasi.tv.ui.channels.ChannelListItem
import java.util.Locale

/**
 * Orders channel list items by the name of their first channel, ignoring case in the default locale.
 */
class ChannelListItemNameComparator: Comparator<ChannelListItem> {
    override fun compare(p0: ChannelListItem, p1: ChannelListItem): Int {
        // first() throws NoSuchElementException when an item has no entities.
        return compareValues(p0.entities.first().name.lowercase(Locale.getDefault()), p1.entities.first().name.lowercase(
            Locale.getDefault()))
    }
}
