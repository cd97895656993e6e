/*
 * Keeps a sorted list of channel list items for a profile, built from database channel streams
 * joined with an in-memory grouping subject. startSync subscribes to fetchChannels once, stores
 * each emission in channelItems on the main thread and schedules a polling task. stopSync, or
 * close, disposes the subscription and clears subscribed, so a later startSync can subscribe
 * again. While subscribed is true, repeated startSync calls do nothing.
 */
package app.channel.export

import io.reactivex.android.schedulers.AndroidSchedulers

import io.reactivex.schedulers.Schedulers

import android.content.Context
import prirelor.quasi.tv.data.database.entity.ChannelEntity
import prirelor.quasi.tv.ui.channels.ChannelListItem
import prirelor.quasi.tv.data.database.QuasiDatabase
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.internal.functions.Functions
import io.reactivex.subjects.BehaviorSubject
import logging.Logger

class ChannelRepository(val context: Context) {
    /**
     * Created with no initial value, and combineLatest waits for every source, so fetchChannels
     * emits nothing until a value is pushed here.
     */
    val channelsByGroup = BehaviorSubject.create<Map<String, List<ChannelEntity>>>()
    var channelItems: List<ChannelListItem> = emptyList()

    var subscription: Disposable? = null
    var subscribed: Boolean = false
    /** The channel list screen's name for [subscribed]. */
    var active by this::subscribed

    /**
     * With a null profileId, both database streams come from observeAllChannels. Naming example:
     * one device "A" with channel "News" gives "News"; devices "A" and "B" that both have it give
     * "News (A)" and "News (B)".
     */
    fun fetchChannels(profileId: Long?): Observable<List<ChannelListItem>> {
        val channelDao = QuasiDatabase.getInstance(context).getChannelDao()

        val channelsFlow = if (profileId != null) {
            channelDao.observeChannelsByProfile(profileId)
        } else {
            channelDao.observeAllChannels()
        }
        val scheduler = Schedulers.io()
        // distinctUntilChanged skips equal consecutive lists, so unchanged database emissions do
        // not rebuild the items.
        val channels = channelsFlow.subscribeOn(scheduler).distinctUntilChanged()

        val groupsFlow = if (profileId != null) {
            channelDao.observeChannelsForGroup(profileId)
        } else {
            channelDao.observeAllChannels()
        }
        val groups = groupsFlow.subscribeOn(scheduler).distinctUntilChanged()

        val channelsByGroupFlow = channelsByGroup.subscribeOn(scheduler).distinctUntilChanged()

        // Joins the grouped channels with both database streams into one result
        val combined = (
            Observable.combineLatest(
                Functions.toFunction(ChannelListCombiner()), Observable.bufferSize(),
                channelsByGroupFlow,
                groups,
                channels
            ).subscribeOn(scheduler)
        )

        // One item per channel; when several devices answered, each name is tagged with its device.
        return combined.map { byDevice ->
            byDevice.flatMap { (device, list) ->
                list.map { ChannelListItem(if (byDevice.size == 1) it.name else "${it.name} ($device)", listOf(it)) }
            }.sortedWith(ChannelListItemNameComparator())
        }
    }

    fun startSync(uiScope: String?, profileId: Long?) {
        if (!subscribed) {
            subscription?.dispose()

            val mapped = fetchChannels(profileId).observeOn(AndroidSchedulers.mainThread())
            val observer = mapped.subscribe({ channelItems = it }, { Logger.error("safeRun %s", it, it.message) })
            subscription = observer
            subscribed = true

            // Starts the background task that works with the given address
            Schedulers.computation().scheduleDirect(ExportPollingTask(this, uiScope, 60))
        }
    }

    fun stopSync() {
        subscribed = false
        subscription?.dispose()
        subscription = null
    }

    fun close() = stopSync()

}
