/*
 * Keeps the ProfileCard typed, so the presenter binds and clears it directly.
 */
package app.profile2

import androidx.leanback.widget.Presenter
import prirelor.quasi.tv.ui.profile.ProfileCard

class ProfileViewHolder(val card: ProfileCard) : Presenter.ViewHolder(card)
