package app.channel.export

import io.reactivex.functions.Function3
import prirelor.quasi.tv.data.database.entity.ChannelEntity

/**
 * Joins the channels other devices offer (by device name) with this device's channels (those not
 * linked to the profile, and those linked): a custom channel can be imported while no channel here
 * has its name. The copies carry id -1, which marks a channel new to this device.
 */
class ChannelListCombiner : Function3<Map<String, List<ChannelEntity>>, List<ChannelEntity>, List<ChannelEntity>, Map<String, List<ChannelEntity>>> {
    override fun apply(byDevice: Map<String, List<ChannelEntity>>, unlinked: List<ChannelEntity>, linked: List<ChannelEntity>): Map<String, List<ChannelEntity>> {
        val names = (unlinked + linked).map { it.name }.toSet()
        return byDevice.mapValues { (_, channels) -> channels.filter { it.custom && it.name !in names }.map { it.deepCopy(channelId = -1L) } }
    }
}
