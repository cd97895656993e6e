package app.channel.export

import io.reactivex.functions.Function3
import prirelor.quasi.tv.data.database.entity.ChannelEntity

/**
 * Joins the channels other devices offer (by device name) with this device's channels: only
 * custom channels whose name is not here yet (linked to the profile or not) can be imported.
 */
class ChannelListCombiner : Function3<Map<String, List<ChannelEntity>>, List<ChannelEntity>, List<ChannelEntity>, Map<String, List<ChannelEntity>>> {
    override fun apply(byDevice: Map<String, List<ChannelEntity>>, unlinked: List<ChannelEntity>, linked: List<ChannelEntity>): Map<String, List<ChannelEntity>> {
        val names = (unlinked + linked).map { it.name }.toSet()
        return byDevice.mapValues { (_, channels) -> channels.filter { it.custom && it.name !in names } }
    }
}
