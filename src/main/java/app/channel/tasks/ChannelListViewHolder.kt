/*
 * Keeps the card typed as ChannelListCard so binding can set its title directly.
 */
package app.channel.tasks

import androidx.leanback.widget.Presenter
import prirelor.quasi.tv.ui.channels.ChannelListCard

class ChannelListViewHolder(val card: ChannelListCard) :
    Presenter.ViewHolder(card)
