package app.channelactions

import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.leanback.widget.Presenter
import app.database2.inflate
import prirelor.quasi.tv.R
import prirelor.quasi.tv.ui.editor.ShowCard

/** Shows a ChannelAction of the editor's action row as a card with its icon and title. */
class ChannelActionPresenter : Presenter() {
    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val card = parent.inflate(R.layout.show_card) as ShowCard
        card.isFocusable = true
        card.isFocusableInTouchMode = true
        card.hoverColor = ContextCompat.getColor(parent.context, R.color.main_color)
        return ViewHolder(card)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
        val card = viewHolder.view as ShowCard
        val action = item as ChannelAction
        card.titleText = action.title
        card.mainImage.setImageResource(action.iconRes)
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
        (viewHolder.view as ShowCard).mainImage.setImageDrawable(null)
    }
}
