/*
 * Keeps the ShowCard typed so presenters can reach it directly.
 */
package app.channels2

import androidx.leanback.widget.Presenter
import prirelor.quasi.tv.ui.editor.ShowCard

class ShowCardViewHolder(val card: ShowCard) : Presenter.ViewHolder(card)
