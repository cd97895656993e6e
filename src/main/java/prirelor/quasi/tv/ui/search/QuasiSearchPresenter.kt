/*
 * Turns search text into result rows. Both query callbacks push text into a BehaviorSubject.
 * startLoading debounces that stream, runs each query through Dispatcher on a background
 * scheduler, and diffs the returned list into resultsAdapter on the main thread until the owner
 * pauses. A click on a Show or Movie opens the schedule dialog for selectedChannel, which must be
 * set first.
 */
package prirelor.quasi.tv.ui.search

import io.reactivex.android.schedulers.AndroidSchedulers

import io.reactivex.schedulers.Schedulers

import android.content.Context
import android.os.Bundle
import androidx.leanback.app.SearchSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ListRowPresenter
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.internal.operators.flowable.FlowableDebounceTimed
import io.reactivex.internal.operators.flowable.FlowableFromObservable
import io.reactivex.internal.operators.flowable.FlowableMap
import io.reactivex.subjects.BehaviorSubject
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.channels2.CardDiffCallback
import app.database.Dispatcher
import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.data.database.entity.ChannelEntity
import java.util.concurrent.TimeUnit
import presenter.BasePresenter
import presenter.PresenterViewModel
import search.SearchView
import app.actions.ChannelScheduleDialogFragment
import app.database2.putChannel
import prirelor.quasi.tv.data.model.Movie
import prirelor.quasi.tv.data.model.Show
import app.database2.Subscribers.consumerOf
import app.database2.Subscribers.errorConsumer

class QuasiSearchPresenter(context: Context, extras: Bundle) : BasePresenter<SearchView>(context, extras),
    SearchSupportFragment.SearchResultProvider {

    /**
     * The fragment gets this through viewModels, so the presenter it holds survives recreation.
     */
    class PresenterHolder : PresenterViewModel<QuasiSearchPresenter>()

    // Starts out with an empty query
    val queryRelay = BehaviorSubject.createDefault("")
    /**
     * JvmName stops this getter from compiling to getResultsAdapter(), which would clash on the
     * JVM with the override below.
     */
    @get:JvmName("resultsAdapter")
    val resultsAdapter = ArrayObjectAdapter(ListRowPresenter())
    /**
     * Passed to setItems so the adapter diffs old and new items instead of replacing every row.
     */
    val calculator = CardDiffCallback()
    /**
     * Set by SearchActivity; while null, item clicks are ignored.
     */
    var selectedChannel: ChannelEntity? = null
    val channelDao = QuasiDatabase.getInstance(context).getChannelDao()
    val showDao = QuasiDatabase.getInstance(context).getShowDao()

    /**
     * Returns true to mark the change as handled; a null query is skipped, so the relay keeps its
     * last value.
     */
    override fun onQueryTextChange(query: String?): Boolean = true.also {
        query?.let {
            queryRelay.onNext(it)
        }
    }

    /**
     * Submits go through the same relay, so they also wait out the debounce.
     */
    override fun onQueryTextSubmit(query: String?): Boolean = true.also {
        query?.let {
            queryRelay.onNext(it)
        }
    }

    override fun getResultsAdapter(): ArrayObjectAdapter {
        return resultsAdapter
    }

    /**
     * Each call makes a new subscription, and the BehaviorSubject replays its latest query to it
     * (initially ""). Typing "a", "ab", "abc" less than 500 ms apart searches only "abc", 500 ms
     * after the last key.
     */
    override fun startLoading(owner: LifecycleOwner) {
        val scheduler = Schedulers.io()
        // Wait for 500 ms of typing silence before searching
        val debounced = FlowableDebounceTimed(
            FlowableFromObservable(queryRelay.subscribeOn(scheduler).observeOn(scheduler)),
            500L,
            TimeUnit.MILLISECONDS,
            Schedulers.computation()
        )
        // The mapping runs on the debounce's computation thread; if the result is not a List, the
        // cast throws and the error goes to errorConsumer.
        val results = FlowableMap(debounced) { query: String ->
            Dispatcher(this, 1)(query) as List<*>
        }.observeOn(AndroidSchedulers.mainThread())
        // Results are delivered until the owner is paused
        results.`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner, Lifecycle.Event.ON_PAUSE)))
            .subscribe(
                    consumerOf { items: List<*> ->
                        resultsAdapter.setItems(items, calculator)
                    },
                    errorConsumer()
            )
    }

    /** A show or movie found opens the schedule dialog that adds it to the channel the search was opened for. */
    fun onItemClicked(item: Any?) {
        // With no target channel the click does nothing.
        val channel = selectedChannel ?: return
        val args = Bundle()
        args.putChannel(channel)
        args.putBoolean("remove", false)
        // Any item other than Show or Movie returns before a dialog is built.
        when (item) {
            is Show -> { args.putString("showId", item.id); args.putString("showName", item.name) }
            is Movie -> { args.putBoolean("isMovie", true); args.putString("movieId", item.id); args.putString("movieName", item.name) }
            else -> return
        }
        // The dialog is shown only while a view is attached, under the tag
        // ChannelEditorDialogFragment.
        view?.getChildFragmentManager()?.let { ChannelScheduleDialogFragment().apply { arguments = args }.show(it, "ChannelEditorDialogFragment") }
    }
}
