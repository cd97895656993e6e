package prirelor.quasi.tv.ui.search

import io.reactivex.android.schedulers.AndroidSchedulers

import io.reactivex.schedulers.Schedulers

import android.content.Context
import android.os.Bundle
import androidx.leanback.app.SearchSupportFragment
import androidx.leanback.widget.d_2
import androidx.leanback.widget.p0_2
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.channels2.CardDiffCallback
import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.data.database.entity.ChannelEntity
import java.util.concurrent.TimeUnit
import presenter.BasePresenter
import presenter.PresenterViewModel
import search.SearchView
import util.consumerOf
import util.errorConsumer

/**
 * Result provider for the search fragment. One instance is shared across fragment recreations
 * through PresenterHolder.
 */
class QuasiSearchPresenter(context: Context, extras: Bundle) : BasePresenter<SearchView>(context, extras),
    SearchSupportFragment.SearchResultProvider {

    class PresenterHolder : PresenterViewModel<QuasiSearchPresenter>()

    // Starts out with an empty query
    val queryRelay = ma.a_2<String>().also { it.e.lazySet("") }
    val resultsAdapter = d_2(p0_2())
    val calculator = CardDiffCallback()
    var selectedChannel: ChannelEntity? = null
    val channelDao = QuasiDatabase.getInstance(context).channelDao()
    val showDao = QuasiDatabase.getInstance(context).showDao()

    /**
     * Null queries are dropped. Both query callbacks feed the same relay.
     */
    override fun A(query: String?) {
        query?.let {
            queryRelay.onNext(it)
        }
    }

    override fun J(query: String?) {
        query?.let {
            queryRelay.onNext(it)
        }
    }

    override fun getResultsAdapter(): d_2 {
        return resultsAdapter
    }

    /**
     * Each call starts a new subscription, which ends at the owner's next ON_PAUSE.
     */
    override fun startLoading(owner: LifecycleOwner) {
        val scheduler = Schedulers.io()
        // Wait for 500 ms of typing silence before searching
        val debounced = ba.k_2(
            ba.c_2(queryRelay.i(scheduler).f(scheduler)),
            500L,
            TimeUnit.MILLISECONDS,
            Schedulers.computation()
        )
        // The % on each side turn the query into a substring pattern, e.g. "news" becomes
        // "%news%". A % typed by the user acts as a pattern character too.
        val results = ba.g_2(debounced) { query: String ->
            channelDao.searchShowsNameData("%$query%")
        }.f(AndroidSchedulers.mainThread())
        // Results are delivered until the owner is paused
        r7.d_2(results, ae.g_2.b(t7.a_2.b(owner, Lifecycle.Event.ON_PAUSE)).a)
            .g(
                ga.d_2(
                    consumerOf { items: List<*> ->
                        resultsAdapter.setItems(items, calculator)
                    },
                    errorConsumer()
                )
            )
    }
}
