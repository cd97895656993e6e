/*
 * Routes clicks on channel list items according to the presenter's mode: removing, naming,
 * importing, or running a profile task. Dialogs open through the view's child fragment manager.
 * Database work goes to the IO executor as ChannelTask, ChannelImportTask or ChannelProfileTask.
 */
package app.channel.tasks

import android.os.Bundle
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import app.database2.putChannel
import app.actions.ChannelNameDialogFragment
import app.actions.ChannelRemoveDialogFragment
import app.executors.AppExecutors
import prirelor.quasi.tv.ui.channels.ChannelListFragment
import prirelor.quasi.tv.ui.channels.ChannelListItem

class ChannelItemClickListener(private val fragment: ChannelListFragment) : OnItemViewClickedListener {
    override fun onItemClicked(
        itemViewHolder: Presenter.ViewHolder?,
        item: Any?,
        rowViewHolder: RowPresenter.ViewHolder?,
        row: Row?
    ) {
        val presenter = fragment.presenter ?: return
        // The unchecked cast throws if the clicked item is null or not a ChannelListItem.
        val channelListItem = item as ChannelListItem
        val channels = channelListItem.entities
        // Returning on an empty list means every branch below has at least one entity, which the
        // non-null assertion in mode 2 relies on.
        if (channels.isEmpty()) return
        val listener = presenter.view ?: return

        // The presenter's mode decides what a click on a channel does
        when (presenter.mode) {
            // Mode 2 asks to remove only the item's first channel. Modes other than 2 to 5 do
            // nothing.
            2 -> {
                val channel = channels.firstOrNull()!!
                val dialog = ChannelRemoveDialogFragment()
                val args = Bundle()
                args.putChannel(channel)
                dialog.arguments = args
                dialog.show(listener.getChildFragmentManager(), "ChannelRemoveDialogFragment")
            }
            // Mode 3 opens the naming dialog and adds the first channel to its arguments when
            // there is one.
            3 -> {
                val channel = channels.firstOrNull()
                val dialog = ChannelNameDialogFragment()
                val args = Bundle()
                if (channel != null) {
                    args.putChannel(channel)
                }
                dialog.arguments = args
                dialog.show(listener.getChildFragmentManager(), "NameChannelDialogFragment")
            }
            4 -> {
                // A single channel goes through ChannelTask with argument 0. Two or more go
                // through the batch import, which applies the channel limit and the duplicate
                // filter.
                if (channels.size == 1) {
                    val channel = channels.firstOrNull()
                    AppExecutors.io.execute(
                            ChannelTask(presenter, channel, listener.getChildFragmentManager(), 0)
                    )
                } else {
                    AppExecutors.io.execute(
                            ChannelImportTask(presenter, channels, listener.getChildFragmentManager())
                    )
                }
            }
            5 -> {
                val channel = channels.firstOrNull()
                AppExecutors.io.execute(
                    ChannelProfileTask(0, channel, presenter)
                )
            }
        }
    }
}
