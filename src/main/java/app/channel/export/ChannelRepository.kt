package app.channel.export

import io.reactivex.android.schedulers.AndroidSchedulers

import io.reactivex.schedulers.Schedulers

import android.content.Context
import prirelor.quasi.tv.data.database.entity.ChannelEntity
import prirelor.quasi.tv.ui.channels.ChannelListItem
import helpers.channelHelper

class ChannelRepository(val context: Context) {
    val channelsByGroup = ma.c_2<Map<String, List<ChannelEntity>>>()
    var channelItems: List<ChannelListItem> = emptyList()

    /**
     * Only one subscription is kept; it is disposed before being replaced or cleared.
     */
    var subscription: ga.d_2<*>? = null
    /**
     * Guards startSync so repeated calls while subscribed do nothing until stopSync resets it.
     */
    var subscribed: Boolean = false

    fun fetchChannels(profileId: Long?): ba.g_2<*, *> {
        val channelDao = channelHelper.channelDao

        // A null profileId observes every channel instead of one profile's channels.
        val channelsFlow = if (profileId != null) {
            channelDao.observeChannelsByProfile(profileId)
        } else {
            channelDao.observeAllChannels()
        }
        val scheduler = Schedulers.io()
        val channels = ba.c_2(channelsFlow.i(scheduler))

        // With no profile, the group stream also falls back to all channels.
        val groupsFlow = if (profileId != null) {
            channelDao.observeChannelsForGroup(profileId)
        } else {
            channelDao.observeAllChannels()
        }
        val groups = ba.c_2(groupsFlow.i(scheduler))

        // All three streams are observed on the same scheduler before being combined.
        val channelsByGroupFlow = ba.c_2(channelsByGroup.i(scheduler))

        // Joins the grouped channels with both database streams into one result
        val combined = ba.c_2(
            r9.b_2.e(
                x9.a_2.b_2(o8.a_2(ChannelListCombiner())),
                channelsByGroupFlow,
                groups,
                channels
            ).i(scheduler)
        )

        return ba.g_2(combined, f8.f_2(io.ktor.client.b_2(profileId, 4)))
    }

    fun startSync(uiScope: String?, profileId: Long?) {
        if (!subscribed) {
            // Disposes any leftover subscription so two observers never run at once.
            subscription?.let { ha.c_2.a(it) }

            val mapped = ba.g_2(fetchChannels(profileId).f(AndroidSchedulers.mainThread()), o8.i(i9.e_2(5), 2))
            val observer = ga.d_2(f8.g_2.a(io.ktor.client.plugins.sse.f_2(this, 8)), f8.g_2.b())
            mapped.g(observer)
            subscription = observer
            subscribed = true

            // Starts the background task that works with the given address
            Schedulers.computation().scheduleDirect(ExportPollingTask(this, uiScope, 60))
        }
    }

    /**
     * Safe to call repeatedly; a null subscription is skipped.
     */
    fun stopSync() {
        subscribed = false
        subscription?.let { ha.c_2.a(it) }
        subscription = null
    }

}
