/*
 * Builds focusable HideChannelCard views and fills each one from a ChannelListItem, using its
 * friendly name and the hidden flag of its first entity.
 */
package premade

import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.leanback.widget.Presenter
import app.database2.inflate
import prirelor.quasi.tv.R
import prirelor.quasi.tv.ui.channels.ChannelListItem
import prirelor.quasi.tv.ui.channels.hide.HideChannelCard

/** Cards of the premade-channel list (ChannelListFragment mode 5): the channel's name and whether it is hidden. */
class PremadeChannelPresenter : Presenter() {
    override fun onCreateViewHolder(parent: ViewGroup) = ViewHolder((parent.inflate(R.layout.hide_channel_card) as HideChannelCard).apply {
        isFocusable = true
        isFocusableInTouchMode = true
        hoverColor = ContextCompat.getColor(parent.context, R.color.main_color)
        isSelected = false
    })

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
        // An item that is not a ChannelListItem leaves the card as it was.
        val channel = item as? ChannelListItem ?: return
        (viewHolder.view as HideChannelCard).apply {
            titleText = channel.friendlyName
            // A channel with no entities shows as not hidden.
            setHidden(channel.entities.firstOrNull()?.hidden == true)
        }
    }

    /**
     * Binding sets only text and state, so there is nothing to undo.
     */
    override fun onUnbindViewHolder(viewHolder: ViewHolder) {}
}
