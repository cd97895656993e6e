/*
 * A ConstraintLayout card with one image and three text views. Each text is exposed as a String
 * property that reads from and writes to its view directly. Selecting the card switches its
 * background between hoverColor and a translucent dark gray.
 */
package prirelor.quasi.tv.ui.browser

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.ColorUtils
import prirelor.quasi.tv.R
import aldanor.constraintView

class EpisodeCard(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {
    /**
     * Each child view is resolved by id through the constraintView delegate.
     */
    val mainImage: ImageView by constraintView(R.id.main_image)

    private val titleTextView: TextView by constraintView(R.id.title_text)
    private val contentTextView: TextView by constraintView(R.id.content_text)
    private val extraTextView: TextView by constraintView(R.id.extra_text)

    /**
     * This color applies only while the card is selected; with the default value, selected and
     * unselected states differ only in alpha.
     */
    var hoverColor: Int = Color.DKGRAY

    var titleText: String
        get() = titleTextView.text.toString()

        set(value) {
            titleTextView.text = value
        }

    var contentText: String
        get() = contentTextView.text.toString()

        set(value) {
            contentTextView.text = value
        }

    var extraText: String
        get() = extraTextView.text.toString()

        set(value) {
            extraTextView.text = value
        }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)

        // An alpha of 175 out of 255 gives dark gray at about 69 percent opacity when the card is
        // not selected.
        setBackgroundColor(if (selected) hoverColor else ColorUtils.setAlphaComponent(Color.DKGRAY, 175))
    }
}
