package app.channels2

import androidx.leanback.widget.k1_2
import prirelor.quasi.tv.ui.editor.ShowCard

/**
 * Keeps the ShowCard typed so the presenter reads it without a cast.
 */
class ShowCardViewHolder(val card: ShowCard) : k1_2.a_2(card)
