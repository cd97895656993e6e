/*
 * Binds Show and Movie items to ShowCard views in a Leanback row. Three marker shows, whose key
 * and id equal the same marker string, get a bundled icon. Every other show, and every movie, gets
 * a poster URL built by the server and loaded through Glide with the client headers. Other item
 * types, and every unbind, go through clearImage, which clears the view's Glide load and blanks
 * the title.
 */
package app.channels2

import androidx.core.content.ContextCompat

import timber.log.Timber

import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.ViewGroup
import androidx.leanback.widget.Presenter
import app.database2.inflate
import app.media.ServerRepository
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import prirelor.quasi.tv.R
import prirelor.quasi.tv.data.client.ClientHeaders
import prirelor.quasi.tv.data.model.Movie
import prirelor.quasi.tv.data.model.Show
import prirelor.quasi.tv.ui.editor.ShowCard

class ShowCardPresenter : Presenter() {
    /**
     * This fixed 250 by 375 size is passed to the server's title formatter when it builds poster
     * URLs.
     */
    val cardWidth = 250
    val cardHeight = 375

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        val context = parent.context

        // The show_card layout must inflate to a ShowCard, or this cast throws.
        var cardView = parent.inflate(R.layout.show_card) as ShowCard

        cardView.isFocusable = true
        cardView.isFocusableInTouchMode = true
        cardView.hoverColor =
            ContextCompat.getColor(context, R.color.main_color)
        cardView.isSelected = false

        return ShowCardViewHolder(
            cardView
        )
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any?) {
        val card = (viewHolder as ShowCardViewHolder).card

        // The safe casts let one method handle both types; any other item leaves both null and
        // falls through to clearImage.
        val show = item as? Show
        val movie = item as? Movie

        if (show != null) {
            // Key and id must both equal the marker; these cards show a local drawable, centered
            // inside the view instead of cropped.
            if (show.key == "quasi_tv_add_show_id" && show.id == "quasi_tv_add_show_id") {
                val context = card.context
                val request = Glide.with(context).`as`(Drawable::class.java)
                    .load(R.drawable.ic_baseline_add_circle_outline_24)
                request.centerInside().into(card.mainImage)
            } else if (show.key == "quasi_tv_playlist_id" && show.id == "quasi_tv_playlist_id") {
                val context = card.context
                val request = Glide.with(context).`as`(Drawable::class.java)
                    .load(R.drawable.ic_baseline_playlist_add_check_24)
                request.centerInside().into(card.mainImage)
            } else if (show.key == "quasi_tv_collection_id" && show.id == "quasi_tv_collection_id") {
                val context = card.context
                val request = Glide.with(context).`as`(Drawable::class.java)
                    .load(R.drawable.ic_baseline_library_add_check_24)
                request.centerInside().into(card.mainImage)
            } else {
                val requestManager = Glide.with(card.context)
                val imageUrl = ServerRepository.getServer()
                    ?.formatShowTitle(show, cardWidth, cardHeight).orEmpty()
                val url = Uri.parse(imageUrl).toString()
                val request = requestManager.`as`(Drawable::class.java)
                    .load(if (url.isEmpty()) null else GlideUrl(url, ClientHeaders.glideHeaders))
                request.centerCrop().into(card.mainImage)
            }
            card.titleText = show.name

        } else if (movie != null) {
            val requestManager = Glide.with(card.context)
            val imageUrl = ServerRepository.getServer()
                ?.formatMovieTitle(movie, cardWidth, cardHeight).orEmpty()
            val url = Uri.parse(imageUrl).toString()
            val request = requestManager.`as`(Drawable::class.java)
                .load(if (url.isEmpty()) null else GlideUrl(url, ClientHeaders.glideHeaders))
            request.centerCrop().into(card.mainImage)
            card.titleText = movie.name
        } else {
            // The holder may be reused, so an unsupported item still clears any earlier image and
            // title.
            clearImage(viewHolder)
        }
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {
        clearImage(viewHolder as ShowCardViewHolder)
    }

    companion object {
        /**
         * Binding and unbinding both call this; any Throwable raised while clearing is logged
         * through Timber instead of reaching the adapter.
         */
        fun clearImage(viewHolder: ShowCardViewHolder) {
            try {
                val card = viewHolder.card
                val requestManager = Glide.with(card.context)
                requestManager.clear(card.mainImage)
                card.titleText = ""
            } catch (e: Throwable) {
                Timber.e(e, "safeRun %s", e.message)
            }
        }
    }
}
