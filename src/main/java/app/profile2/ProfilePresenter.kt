/*
 * Creates ProfileCard views for a Leanback row and binds profiles to them. The NEW_PROFILE entry
 * gets an add icon and a fixed title. A real profile gets a circular image loaded with Glide from
 * a server key, with a letter avatar as fallback. Unbinding cancels the load and clears the title,
 * so recycled cards show no stale profile.
 */
package app.profile2

import timber.log.Timber

import android.graphics.drawable.Drawable
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.leanback.widget.Presenter
import app.database2.inflate2
import app.media.ServerRepository
import g8.AppUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import prirelor.quasi.tv.R
import prirelor.quasi.tv.data.database.entity.NEW_PROFILE
import prirelor.quasi.tv.data.database.entity.ProfileEntity
import prirelor.quasi.tv.ui.profile.ProfileCard

/**
 * A Presenter that generates ProfileCard views and binds profiles to them on demand.
 */
class ProfilePresenter : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val context = parent.context

        val profileCard: ProfileCard = parent.inflate2<ProfileCard>(R.layout.profile_card)
        profileCard.apply {
            isFocusable = true
            isFocusableInTouchMode = true
            hoverColor = ContextCompat.getColor(context, R.color.main_color)
            // The avatar background in onBindViewHolder is read back from this colour, so it must
            // be set before binding.
            circleBgColor = ContextCompat.getColor(context, R.color.main_color_dark)
            isSelected = false
        }

        return ProfileViewHolder(profileCard)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
        val profileViewHolder = viewHolder as ProfileViewHolder
        val cardView = profileViewHolder.card

        // Items that are not ProfileEntity become null and match neither branch below, so the card
        // is left unbound.
        val profile = item as? ProfileEntity

        // The sentinel is matched by equality, and the early return skips the avatar and server
        // lookup.
        if (profile == NEW_PROFILE) {
            Glide.with(cardView.context)
                .`as`(Drawable::class.java)
                .load(R.drawable.ic_baseline_add_circle_outline_24)
                .centerInside()
                .into(cardView.mainImage)

            cardView.titleText = AppUtils.getStringResource(R.string.new_profile)

            return
        }

        if (profile != null) {
            val avatarBg = LetterAvatarDrawable(
                profile.name,
                cardView.circleBgColor,
            )

            val server = ServerRepository.getServer()
            // The key is empty when there is no server or when the profile has no image name,
            // which selects the letter avatar below.
            val imgKey = server?.getProfileName(cardView.context, profile) ?: ""
            val poster = ServerRepository.getServer()?.getItemByKey(imgKey)

            val req = Glide.with(cardView.context)
                .`as`(Drawable::class.java)
                .run {
                    if (imgKey.isNotEmpty()) {
                        // A resolved server item is preferred, otherwise the key itself is handed
                        // to Glide as the model.
                        load(poster ?: imgKey)
                    } else {
                        load(avatarBg)
                            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                    }
                }

            // Any load failure, including the 10000 ms timeout, shows the letter avatar instead,
            // cropped to a circle like the loaded image.
            req
                .error(avatarBg)
                .circleCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .dontAnimate()
                .timeout(10000)
                .into(cardView.mainImage)

            cardView.titleText = profile.name
        }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
        (viewHolder as ProfileViewHolder).run {
            try {
                val cardView = card
                // Clearing cancels any pending request for this card's image view before it is
                // reused.
                Glide.with(cardView.context).clear(cardView.mainImage)
                cardView.titleText = ""
            } catch (e: Throwable) {
                // Errors during unbinding are logged and swallowed, so recycling continues.
                Timber.e(e, "safeRun %s", e.message)
            }
        }
    }
}
