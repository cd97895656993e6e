/*
 * Loads channels, shows, movies and the stored channel filter as live streams and turns them into
 * editor rows for the view. Each time any stream emits, the latest values are joined, built into
 * rows by ChannelRowBuilder on the io scheduler, and handed to the view on the main thread. The
 * loading and the event bus subscription are started in startLoading and ended in stopLoading.
 * channelsById, itemCount and sortMode are shared with ChannelRowBuilder, which writes them.
 */
package app.channels2

import android.content.Context
import android.os.Bundle

import androidx.leanback.widget.Row
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import app.channels.ProfileManager
import app.database2.Subscribers
import app.events.TextEvent
import presenter.BasePresenter
import presenter.PresenterViewModel as PresenterFactory
import app.settings2.AppSettings

import billing.BillingManager
import billing.PurchaseLauncher

import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.data.database.entity.ChannelEntity

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import app.functions.Function4
import io.reactivex.BackpressureStrategy
import prefs.SettingsHolder
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.util.Locale

class ChannelsPresenter(context: Context, bundle: Bundle) : BasePresenter<ChannelsView>(context, bundle) {

    /**
     * Filled by ChannelRowBuilder and read by ChannelEditorLauncher.
     */
    val channelsById: MutableMap<Long, ChannelEntity> = mutableMapOf()
    /**
     * Preference "channelEditor_filter", default 0. It is read when the presenter is built and
     * observed while loading.
     */
    val lazyPrefs: Lazy<com.f2prateek.rx.preferences2.Preference<Int>> = lazy { SettingsHolder.rxSettings.getInteger("channelEditor_filter", 0) }
    var itemCount = 0
    var sortMode: Int = lazyPrefs.value.get()

    override fun startLoading(lifecycleOwner: LifecycleOwner) {
        // EventBus rejects a second registration of the same subscriber, so startLoading must
        // always be paired with stopLoading.
        EventBus.getDefault().register(this)
        val isAdmin = AppSettings.isSyncActive()
        val io = Schedulers.io()
        val channels = ProfileManager.channelRepository.getChannels().subscribeOn(io).toFlowable(BackpressureStrategy.LATEST)
        val shows = QuasiDatabase.getInstance(context).getShowDao().observeAllShows().subscribeOn(io).toFlowable(BackpressureStrategy.LATEST)
        val movies = QuasiDatabase.getInstance(context).getMovieDao().observeAll().subscribeOn(io).toFlowable(BackpressureStrategy.LATEST)
        val filter = lazyPrefs.value.asObservable().distinctUntilChanged().subscribeOn(io).toFlowable(BackpressureStrategy.LATEST)

        // combineLatest emits nothing until each of the four sources has emitted once. After that,
        // any single change rebuilds every row.
        Flowable.combineLatest(channels, shows, movies, filter, ListFilterCombiner()::invoke)
            .observeOn(io)
            .map(Function(ChannelRowBuilder(this, isAdmin)))
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_PAUSE)))
            .subscribe(
                Subscribers.consumerOf<Pair<List<Row>, Boolean>> { (rows, changed) -> view?.submitItems(rows, changed) },
                Subscribers.errorConsumer()
            )
    }

    override fun stopLoading(lifecycleOwner: LifecycleOwner) {
        EventBus.getDefault().unregister(this)
    }

    override fun detachView() {
        super.detachView()
        this.view?.hideProgress()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Resets the admin grant time when the owner is destroyed.
        AppSettings.lastAdminGranted = 0L
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpgradeEvent(event: TextEvent) {
        // If no view is attached, the event is ignored.
        val fragmentActivity = view?.requireActivity() ?: return
        val text = event.text
        val billingManager = BillingManager(fragmentActivity)
        billingManager.runWhenReady(PurchaseLauncher(fragmentActivity, billingManager, text, 0))
    }

    class ChannelNameComparator : Comparator<ChannelEntity> {
        override fun compare(a: ChannelEntity, b: ChannelEntity): Int {
            // The comparison ignores case using the default locale. Names that are equal this way
            // compare as equal, so the stable sortedWith keeps their input order.
            return a.name.lowercase(Locale.getDefault()).compareTo(b.name.lowercase(Locale.getDefault()))
        }
    }

    class Factory : PresenterFactory<ChannelsPresenter>()

    companion object {
        @JvmStatic
        fun canEdit(channel: ChannelEntity, canAdminAll: Boolean, isAdmin: Boolean, profileId: Long?): Boolean {
            return when (channel.custom) {
                false -> isAdmin
                true -> when {
                    canAdminAll -> true
                    profileId == null -> true
                    else -> profileId == channel.ownerId
                }
            }
        }
    }
}
