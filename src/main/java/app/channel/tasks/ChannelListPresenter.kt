/*
 * Builds and binds leanback cards for channel list items, showing each item's friendly name as the
 * card title.
 */
package app.channel.tasks

import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.leanback.widget.Presenter
import app.database2.inflate
import prirelor.quasi.tv.R
import prirelor.quasi.tv.ui.channels.ChannelListCard
import prirelor.quasi.tv.ui.channels.ChannelListItem

class ChannelListPresenter : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup): ChannelListViewHolder {
        val context = parent.context
        // The inflated layout root must be a ChannelListCard or the cast throws. Enabling focus in
        // both modes lets the card be selected during navigation, and hoverColor takes the main
        // color.
        val card = (parent.inflate(R.layout.channel_list_card) as ChannelListCard).apply {
            isFocusable = true
            isFocusableInTouchMode = true
            hoverColor = ContextCompat.getColor(context, R.color.main_color)
            isSelected = false
        }
        return ChannelListViewHolder(card)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any?) {
        // A null or non-channel item skips binding, which leaves whatever title the card already
        // had.
        val channelItem = item as? ChannelListItem

        val holder = viewHolder as ChannelListViewHolder
        val card = holder.card

        if (channelItem != null) {
            card.titleText = channelItem.friendlyName
        }
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {
    }
}
