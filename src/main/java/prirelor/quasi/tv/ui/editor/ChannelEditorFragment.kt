package prirelor.quasi.tv.ui.editor

import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import app.actions.ChannelFilterDialogFragment
import app.actions.ChannelNameDialogFragment
import app.actions.UpgradeDialogFragment
import app.channelactions.ChannelAction
import app.actions.EnterAddressDialogFragment
import app.database2.putChannel
import app.settings2.AppSettings
import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.ui.channels.ChannelListActivity
import prirelor.quasi.tv.ui.search.SearchActivity
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.DividerRow
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import app.channels2.ChannelEditorLauncher
import app.channels2.ChannelRunnable
import app.channels2.ChannelsPresenter
import app.channels2.ChannelsView
import app.executors.AppExecutors
import prirelor.quasi.tv.data.model.Movie
import prirelor.quasi.tv.data.model.Show

/** The channel editor's rows (ChannelsPresenter): the action row, then one row per channel with its shows and movies. */
class ChannelEditorFragment : RowsSupportFragment(), ChannelsView {
    private val rows = ArrayObjectAdapter(ClassPresenterSelector()
        .addClassPresenter(ListRow::class.java, ListRowPresenter())
        // RowsSupportFragment takes RowPresenters only: the divider between the action row and the channels is an empty one.
        .addClassPresenter(DividerRow::class.java, object : RowPresenter() {
            init { headerPresenter = null }
            override fun createRowViewHolder(parent: ViewGroup) = ViewHolder(View(parent.context))
        }))
    lateinit var presenter: ChannelsPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = rows
        val holder by viewModels<ChannelsPresenter.Factory>()
        presenter = holder.presenter ?: ChannelsPresenter(requireContext().applicationContext, arguments ?: Bundle()).also { holder.presenter = it }
        presenter.attachView(this)
        lifecycle.addObserver(presenter)
        // A show or movie card of a channel row opens its schedule dialog (remove) when the channel may be edited.
        setOnItemViewClickedListener { _, item, _, row ->
            val channelId = (row as Row).id
            when {
                item is Show && item.id != "quasi_tv_add_show_id" -> AppExecutors.background.execute(ChannelRunnable(presenter, channelId, item))
                item is Movie -> AppExecutors.background.execute(ChannelEditorLauncher(presenter, channelId, item))
                // The add card searches the library for a show or movie to add to its channel.
                item is Show -> presenter.channelsById[channelId]?.let { startActivity(Intent(requireContext(), SearchActivity::class.java).putExtras(Bundle().apply { putChannel(it) })) }
                item is ChannelAction -> onAction(item.id)
            }
        }
    }

    /**
     * The action row: 1 add a channel (within the channel limit), 2 remove, 3 rename, 5 premade in ChannelListActivity's
     * modes, 4 import from another device (its address, then ChannelListActivity mode 4), 6 filter.
     */
    private fun onAction(id: Int) {
        when (id) {
            1 -> AppExecutors.io.execute {
                // The same limit as ChannelTask's for an imported channel.
                val limited = !AppSettings.isSyncActive() && QuasiDatabase.getInstance(requireContext()).getChannelDao().getChannelList().size >= 10
                val dialog = if (limited) UpgradeDialogFragment().apply { arguments = bundleOf("productId" to "prirelor.quasitv.unlimited_channels") } else ChannelNameDialogFragment().apply { arguments = Bundle() }
                requireActivity().runOnUiThread { dialog.show(childFragmentManager, dialog.javaClass.simpleName) }
            }
            4 -> EnterAddressDialogFragment().show(childFragmentManager, "EnterAddressDialogFragment")
            2, 3, 5 -> startActivity(Intent(requireContext(), ChannelListActivity::class.java).putExtra("channelEditActionMode", id))
            6 -> ChannelFilterDialogFragment().apply { arguments = bundleOf("selectedIndex" to presenter.sortMode) }.show(childFragmentManager, "ChannelFilterDialogFragment")
        }
    }

    override fun onDestroy() {
        lifecycle.removeObserver(presenter)
        presenter.detachView()
        super.onDestroy()
    }

    override fun hideProgress() {}

    override fun submitItems(value: List<Row>, isChanged: Boolean) = rows.setItems(value, null)
}
