/*
 * A ConstraintLayout card whose title property reads and writes a child TextView and whose
 * background color follows its selection state.
 */
package prirelor.quasi.tv.ui.profile

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import colors.ColorAlpha
import prirelor.quasi.tv.R
import aldanor.constraintView as lazyRequireConstraintView

/** Card showing a profile's image and title. */
class ProfileCard(
    context: Context,
    attrs: AttributeSet
) : ConstraintLayout(context, attrs) {

    val mainImage by lazyRequireConstraintView<ImageView>(R.id.main_image)
    private val titleTextView by lazyRequireConstraintView<TextView>(R.id.title_text)
    /**
     * The getter returns a String snapshot of the TextView's text, and the setter replaces it.
     */
    var titleText: String
        get() {
            return titleTextView.text.toString()
        }
        set(value) { titleTextView.text = value }

    /**
     * Read only when the card becomes selected.
     */
    var hoverColor: Int = Color.DKGRAY
    var circleBgColor: Int = Color.BLACK

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)

        setBackgroundColor(
            when (selected) {
                true -> hoverColor
                // The unselected background does not use hoverColor: it is dark gray passed
                // through ColorAlpha.withAlpha with 175.
                false -> ColorAlpha.withAlpha(Color.DKGRAY, 175)
            }
        )


    }

}
