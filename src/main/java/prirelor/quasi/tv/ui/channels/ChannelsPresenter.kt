/*
 * Loads a channel list into a ChannelListHost view, choosing the data source by the value of mode
 * when startLoading runs. Each branch builds an RxJava pipeline that reads on a background
 * scheduler, sorts and wraps the channels as ChannelListItem rows, then delivers them on the main
 * thread, where AutoDispose ends the subscription at ON_PAUSE. startLoading registers with
 * EventBus and stopLoading unregisters, so the two calls must alternate. Mode 4 also sets
 * repository.active and starts an ExportPollingTask, and stopLoading clears that flag. TextEvent
 * messages received while registered start a billing flow.
 */
package prirelor.quasi.tv.ui.channels

import io.reactivex.android.schedulers.AndroidSchedulers

import io.reactivex.schedulers.Schedulers

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import billing.BillingManager
import app.channels.ProfileManager
import app.channel.tasks.ChannelListHost
import app.events.TextEvent
import prirelor.quasi.tv.R
import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.data.database.entity.ChannelEntity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import presenter.BasePresenter
import presenter.PresenterViewModel as BasePresenterFactory
import app.database2.Subscribers.consumerOf
import app.database2.Subscribers.errorConsumer as noopConsumer
import app.channel.export.ChannelRepository
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import app.channel.export.ExportPollingTask
import app.settings2.AppSettings
import g8.AppUtils
import java.util.Locale

class ChannelsPresenter(context: Context, args: Bundle?) : BasePresenter<ChannelListHost>(context, args) {
    /**
     * Selects the branch in startLoading: 2, 4 and 5 have their own branches, and 3 or any other
     * value falls to the else branch. It is read only when loading starts, so a change takes
     * effect on the next startLoading.
     */
    var mode = 3
    /**
     * Read only in mode 4, where its value at start time is handed to the polling task.
     */
    var searchQuery: String? = null
    val channelDao = QuasiDatabase.getInstance(context).getChannelDao()
    /**
     * Shared by mode 4 and stopLoading, which both write its active flag.
     */
    val repository = ChannelRepository(context)

    override fun startLoading(lifecycleOwner: LifecycleOwner) {
        // EventBus rejects registering a subscriber that is already registered, so a second
        // startLoading without a stopLoading in between fails here.
        EventBus.getDefault().register(this)
        view?.refreshChannels()
        view?.setProgress(mode)
        when (mode) {
            // Channels of the active profile, or all channels when no profile is set
            2 -> {
                val db = ProfileManager.db.getChannelDao()
                val profileId = AppSettings.activeProfileId
                // A null active profile widens the query to every channel rather than an empty
                // list.
                val channelFlowable = (
                    (if (profileId != null) {
                        db.observeChannelsByProfile(profileId.toLong())
                    } else {
                        db.observeAllChannels()
                    }).subscribeOn(Schedulers.io())
                )
                // Each entity becomes its own row, titled with its name, after a case-insensitive
                // sort.
                val items = channelFlowable.map { channels: List<ChannelEntity> ->
                    channels.sortedWith(ChannelEntityNameOrderComparator())
                        .map { ChannelListItem(it.name, listOf(it)) }
                }.observeOn(AndroidSchedulers.mainThread())
                // Ties the subscription to ON_PAUSE, so updates stop when the owner pauses and
                // resume only through a new startLoading.
                val scope = AutoDispose.autoDisposable<List<ChannelListItem>>(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_PAUSE))
                items.`as`(scope).subscribe(
                        consumerOf { channels: List<ChannelListItem> -> showChannels(channels) },
                        noopConsumer()
                )
            }

            // Channels from the repository; ExportPollingTask runs while the repository is active
            4 -> {
                val profileId = AppSettings.activeProfileId
                // Rows are ordered by the lowercased name of their first entity.
                val items = repository.fetchChannels(profileId).map { channels: List<ChannelListItem> ->
                    channels.sortedWith(ChannelListItemEntityNameComparator())
                }.observeOn(AndroidSchedulers.mainThread())
                val scope = AutoDispose.autoDisposable<List<ChannelListItem>>(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_PAUSE))
                items.`as`(scope).subscribe(
                        consumerOf { channels: List<ChannelListItem> -> showChannels(channels) },
                        noopConsumer()
                )
                // Captures the query so the task keeps the value from this call even if
                // searchQuery changes later.
                val query = searchQuery
                // Set before the task is scheduled so the task starts with the flag on;
                // stopLoading sets it back to false.
                repository.active = true
                Schedulers.computation().scheduleDirect(
                    ExportPollingTask(repository, query)
                )
            }

            // All channels combined with the channels of the active profile
            5 -> {
                val scheduler = Schedulers.io()
                val allChannels = channelDao.observeAllChannels().subscribeOn(scheduler)
                val db = ProfileManager.db.getChannelDao()
                val profileId = AppSettings.activeProfileId
                val profileChannels = (
                    (if (profileId != null) {
                        db.observeChannelsByProfile(profileId.toLong())
                    } else {
                        db.observeAllChannels()
                    }).subscribeOn(scheduler)
                )
                // combineLatest emits nothing until both sources have emitted once, then
                // recombines on every new emission from either. The filter keeps entries of the
                // full list that appear in the profile list by equality. For example, all [A, B,
                // C] and profile [C, B] give [B, C] after the name sort.
                val combined = Observable.combineLatest(allChannels, profileChannels,
                    BiFunction { all: List<ChannelEntity>, profile: List<ChannelEntity> ->
                        all.filter { it in profile }.sortedWith(ChannelEntityNameSortComparator())
                    },
                ).observeOn(scheduler)
                // The second sort uses friendlyName, which here equals the entity name, so it
                // keeps the same case-insensitive order.
                val items = combined.map { channels: List<ChannelEntity> ->
                    channels.map { ChannelListItem(it.name, listOf(it)) }
                        .sortedWith(ChannelListItemTitleComparator())
                }.observeOn(AndroidSchedulers.mainThread())
                val scope = AutoDispose.autoDisposable<List<ChannelListItem>>(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_PAUSE))
                items.`as`(scope).subscribe(
                        consumerOf { channels: List<ChannelListItem> -> showChannels(channels) },
                        noopConsumer()
                )
            }

            else -> {
                val channelFlowable = ProfileManager.channelRepository.getChannels().subscribeOn(Schedulers.io())
                val sorted = channelFlowable.map { channels: List<ChannelEntity> ->
                    channels.sortedWith(ChannelEntityNameComparator())
                }
                // This re-sort is case-sensitive and replaces the earlier order. For example,
                // "abc" and "Bcd" are first ordered abc, Bcd, then become Bcd, abc because 'B'
                // (66) sorts before 'a' (97).
                val items = sorted.map { channels: List<ChannelEntity> ->
                    channels.map { ChannelListItem(it.name, listOf(it)) }
                        .sortedWith(ChannelListItemKeyComparator())
                }.observeOn(AndroidSchedulers.mainThread())
                val scope = AutoDispose.autoDisposable<List<ChannelListItem>>(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_PAUSE))
                items.`as`(scope).subscribe(
                        consumerOf { channels: List<ChannelListItem> -> showChannels(channels) },
                        noopConsumer()
                )
            }
        }
    }

    /**
     * Must follow a matching startLoading, or the unregister has no registration to undo.
     */
    override fun stopLoading(lifecycleOwner: LifecycleOwner) {
        EventBus.getDefault().unregister(this)
        repository.active = false
    }

    /**
     * An empty result still shows one row: a placeholder titled with the no-channels string and
     * holding no entities.
     */
    fun showChannels(channels: List<ChannelListItem>) {
        if (channels.isNotEmpty()) {
            view?.showChannels(channels)
        } else {
            view?.showChannels(
                listOf(
                    ChannelListItem(AppUtils.getString(R.string.no_channels_found), emptyList())
                )
            )
        }
    }

    /**
     * Delivered on the main thread, and only between startLoading and stopLoading. A new
     * BillingManager is built for each event, and the flow is launched only once that manager
     * reports it is ready.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpgradeEvent(event: TextEvent) {
        // With no view attached, the event is dropped.
        view?.requireActivity()?.let { activity ->
            val text = event.text
            val billingManager =
                BillingManager(activity)
            billingManager.runWhenReady {
                billingManager.launchBillingFlow(
                    activity,
                    text
                )
            }
        }
    }

    /**
     * Compares names after lowercasing them in the default locale, so "News" and "news" compare
     * equal and "alpha" sorts before "Beta".
     */
    class ChannelEntityNameComparator : Comparator<ChannelEntity> {
        override fun compare(o1: ChannelEntity, o2: ChannelEntity): Int {
            val lName = o1.name.lowercase(Locale.getDefault())
            val rName = o2.name.lowercase(Locale.getDefault())
            return lName.compareTo(rName)
        }
    }

    /**
     * Applies the same case-insensitive name ordering as ChannelEntityNameComparator.
     */
    class ChannelEntityNameOrderComparator : Comparator<ChannelEntity> {
        override fun compare(o1: ChannelEntity, o2: ChannelEntity): Int {
            val lName = o1.name.lowercase(Locale.getDefault())
            val rName = o2.name.lowercase(Locale.getDefault())
            return lName.compareTo(rName)
        }
    }

    /**
     * Applies the same case-insensitive name ordering as ChannelEntityNameComparator.
     */
    class ChannelEntityNameSortComparator : Comparator<ChannelEntity> {
        override fun compare(o1: ChannelEntity, o2: ChannelEntity): Int {
            val lName = o1.name.lowercase(Locale.getDefault())
            val rName = o2.name.lowercase(Locale.getDefault())
            return lName.compareTo(rName)
        }
    }

    /**
     * Applies the same case-insensitive name ordering as ChannelEntityNameComparator.
     */
    class ChannelEntityNameListComparator : Comparator<ChannelEntity> {
        override fun compare(o1: ChannelEntity, o2: ChannelEntity): Int {
            val lName = o1.name.lowercase(Locale.getDefault())
            val rName = o2.name.lowercase(Locale.getDefault())
            return lName.compareTo(rName)
        }
    }

    /**
     * Compares rows by their lowercased titles, so row titles that differ only in case compare
     * equal.
     */
    class ChannelListItemTitleComparator : Comparator<ChannelListItem> {
        override fun compare(o1: ChannelListItem, o2: ChannelListItem): Int {
            val lTitle = o1.friendlyName.lowercase(Locale.getDefault())
            val rTitle = o2.friendlyName.lowercase(Locale.getDefault())
            return lTitle.compareTo(rTitle)
        }
    }

    class ChannelListItemKeyComparator : Comparator<ChannelListItem> {
        override fun compare(o1: ChannelListItem, o2: ChannelListItem): Int {
            // Plain String comparison, so uppercase letters sort before lowercase ones.
            return o1.friendlyName.compareTo(o2.friendlyName)
        }
    }

    class ChannelListItemEntityNameComparator : Comparator<ChannelListItem> {
        override fun compare(o1: ChannelListItem, o2: ChannelListItem): Int {
            // Looks only at the first entity of each row, so any later entities do not affect the
            // order.
            val l = o1.entities.first().name.lowercase(Locale.getDefault())
            val r = o2.entities.first().name.lowercase(Locale.getDefault())
            return l.compareTo(r)
        }
    }

    class Factory : BasePresenterFactory<ChannelsPresenter?>()
}
