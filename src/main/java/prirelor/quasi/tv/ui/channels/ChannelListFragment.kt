/*
 * A single-column leanback vertical grid that lists channel groups for a presenter kept in the
 * activity's ViewModel store. onCreate gets or creates that presenter, registers it as a lifecycle
 * observer and installs the grid presenter and click listener. onActivityCreated then attaches the
 * fragment as the presenter's view. The presenter calls back through ChannelListHost: setProgress
 * chooses the card presenter for the rows adapter, showChannels fills or diffs its items, and
 * refreshChannels sets the title from the edit mode.
 */
package prirelor.quasi.tv.ui.channels

import android.os.Bundle
import androidx.leanback.app.VerticalGridSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.VerticalGridPresenter
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModelLazy
import prirelor.quasi.tv.R
import premade.PremadeChannelPresenter
import app.channel.tasks.ChannelItemClickListener
import app.channel.tasks.ChannelItemDiffCallback
import app.channel.tasks.ChannelListHost
import app.channel.tasks.ChannelListPresenter
import timber.log.Timber
import g8.AppUtils

class ChannelListFragment : VerticalGridSupportFragment(), ChannelListHost {
    var rowsAdapter: ArrayObjectAdapter? = null

    var presenter: ChannelsPresenter? = null

    override fun refreshChannels() {
        // The title follows the presenter's edit mode
        title = presenter?.let {
            // For example, mode 2 gives the remove title, while any mode other than 2, 4 or 5,
            // including the activity default 3, gives the rename title.
            when (it.mode) {
                4 -> AppUtils.getStringResource(R.string.import_channels)
                2 -> AppUtils.getStringResource(R.string.remove_channels)
                5 -> AppUtils.getStringResource(R.string.premade_channels)
                else -> return@let AppUtils.getStringResource(R.string.rename_channels)
            }
        } ?: AppUtils.getStringResource(R.string.select_channel)
    }

    override fun setProgress(mode: Int) {
        // The card presenter is chosen only once, so later calls with a different mode keep the
        // first adapter.
        if (rowsAdapter == null) {
            // Premade channels (mode 5) use their own card presenter
            rowsAdapter = if (mode == 5) {
                ArrayObjectAdapter(PremadeChannelPresenter())
            } else {
                ArrayObjectAdapter(ChannelListPresenter())
            }
        }
    }

    override fun showChannels(channels: List<ChannelListItem>) {
        Timber.d("Update channels")

        // The first delivery adds the items and attaches the adapter; later deliveries diff
        // against the current items. If setProgress has not run yet, rowsAdapter is null and no
        // adapter is attached.
        if (adapter == null) {
            rowsAdapter?.addAll(0, channels)

            adapter = rowsAdapter
        } else {
            rowsAdapter?.setItems(channels, ChannelItemDiffCallback(0))
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        presenter?.attachView(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val presenterFactory = ViewModelLazy(
            ChannelsPresenter.Factory::class,
            { requireActivity().viewModelStore },
            { requireActivity().defaultViewModelProviderFactory },
            { requireActivity().defaultViewModelCreationExtras }
        )

        // The holder is scoped to the activity, so an existing presenter is reused when the
        // fragment is recreated.
        if (presenterFactory.value.presenter == null) {
            // When the fragment has no arguments, the presenter gets an empty Bundle.
            presenterFactory.value.presenter = ChannelsPresenter(requireActivity().applicationContext, arguments ?: Bundle())
        }

        presenter = presenterFactory.value.presenter as ChannelsPresenter?

        lifecycle.addObserver(presenter as LifecycleObserver)

        // A single column turns the grid into a vertical list.
        gridPresenter = VerticalGridPresenter().apply {
            numberOfColumns = 1
        }

        onItemViewClickedListener = ChannelItemClickListener(this)
    }
}
