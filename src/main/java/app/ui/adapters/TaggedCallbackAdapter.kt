/*
 * Joins several callback interfaces in one object, and each override casts target to the type it
 * needs. An instance therefore works only through the interface that matches what target holds,
 * and any other call throws ClassCastException. Kind matters only in invoke, where 4 sends a list
 * to player listeners. The EventInfo passed to the secondary constructor is not stored.
 */
package app.ui.adapters

import analytics.EventListener
import android.content.Intent
import android.os.Bundle
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.leanback.widget.BaseOnItemViewClickedListener
import app.actions.ChannelScheduleDialogFragment
import app.database2.putChannel
import app.settings.DispatchFunction
import billing.BillingManager
import com.android.billingclient.api.BillingResult
import functions.Mapper
import prirelor.quasi.tv.data.model.Movie
import prirelor.quasi.tv.data.model.Show
import prirelor.quasi.tv.ui.MainActivity
import prirelor.quasi.tv.ui.search.QuasiSearchFragment
import prirelor.quasi.tv.ui.settings.SettingsActivity
import listeners.ListenerSet
import media.EventData
import media.Player
import purchases.Purchase
import result.ResultCallback
import supplied.SuppliedValue
import suppliers.Supplier

class TaggedCallbackAdapter(
    val target: Any,
    val kind: Int,
) :
    BaseOnItemViewClickedListener<Any>, ResultCallback<Any?>, Supplier<SuppliedValue>, ListenerSet.Event<Any>, Mapper<Any, Any> {

    // Kind 5: forwards the event data to each listener in invoke.
    constructor(eventInfo: EventListener.EventInfo, eventData: EventData) : this(eventData, 5)

    override fun onResult(result: Any?) {
        val activity = target as MainActivity
        // Here target is a MainActivity, and a true result opens SettingsActivity, false does
        // nothing, and a null result throws on the cast.
        if (result as Boolean) {
            val settingsIntent = Intent(
                activity,
                SettingsActivity::class.java
            )
            activity.startActivity(
                settingsIntent
            )
        }
    }

    override fun onItemClicked(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Any?) {
        val fragment = target as QuasiSearchFragment
        val clickedRow = row as Row
        // Row id 1 holds shows, so its item is cast to Show, and a click in any other row is
        // treated as a Movie.
        if (clickedRow.id == 1L) {
            val presenter = fragment.presenter
            if (presenter != null) {
                val show = item as Show
                val channel = presenter.selectedChannel
                val hostFragment = presenter.fragment
                // The dialog opens only when the presenter has both a selected channel and a host
                // fragment, and otherwise the click is ignored. The host must implement
                // FragmentManagerProvider, because the dialog is shown on its child fragment
                // manager.
                if (channel != null && hostFragment != null) {
                    val provider = hostFragment as FragmentManagerProvider
                    val dialog = ChannelScheduleDialogFragment()
                    val bundle = Bundle()
                    // The arguments mark a show being added rather than removed, with its name,
                    // its id and the channel written by putChannel.
                    bundle.putBoolean("isMovie", false)
                    bundle.putBoolean("remove", false)
                    bundle.putString("showName", show.name)
                    bundle.putString("showId", show.id)
                    putChannel(bundle, channel)
                    dialog.arguments = bundle
                    dialog.show(provider.childFragmentManager, "ChannelEditorDialogFragment")
                    return
                }
            }
        } else {
            val presenter = fragment.presenter
            if (presenter != null) {
                val movie = item as Movie
                val channel = presenter.selectedChannel
                val hostFragment = presenter.fragment
                if (channel != null && hostFragment != null) {
                    val provider = hostFragment as FragmentManagerProvider
                    val dialog = ChannelScheduleDialogFragment()
                    val bundle = Bundle()
                    // These are the same arguments as the show branch, but flagged as a movie and
                    // keyed by movieName and movieId.
                    bundle.putBoolean("isMovie", true)
                    bundle.putBoolean("remove", false)
                    bundle.putString("movieName", movie.name)
                    bundle.putString("movieId", movie.id)
                    putChannel(bundle, channel)
                    dialog.arguments = bundle
                    dialog.show(provider.childFragmentManager, "ChannelEditorDialogFragment")
                }
            }
        }
    }

    override fun apply(dispatchData: Any): Any {
        // Here target is a DispatchFunction, and its result is returned as it is.
        return (target as DispatchFunction).invoke(dispatchData)
    }

    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        val client = target as BillingManager
        // Nothing is acknowledged unless the response code is zero and the list is non-null, and
        // then each purchase is acknowledged in list order through the BillingManager.
        if (billingResult.responseCode == 0 && purchases != null) {
            for (purchase in purchases) {
                client.acknowledgePurchase(purchase)
            }
        }
    }

    override fun get(): SuppliedValue {
        // Returns target itself, cast, as the supplied value.
        return target as SuppliedValue
    }

    override fun invoke(listener: Any) {
        // Kind 4 casts target to a list for Player listeners, and kind 5 or any other value casts
        // target to EventData for event listeners.
        when (kind) {
            4 -> {
                val items = target as List<*>
                (listener as Player.Listener).onItemsChanged(items)
            }
            else -> {
                val eventData = target as EventData
                (listener as EventListener).onEvent(eventData)
            }
        }
    }
}
