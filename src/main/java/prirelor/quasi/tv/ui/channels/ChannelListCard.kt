/*
 * A ConstraintLayout card that exposes its single title view's text as a String property;
 * selection switches the background between hoverColor and dark gray at alpha 175.
 */
package prirelor.quasi.tv.ui.channels

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.ColorUtils
import prirelor.quasi.tv.R
import aldanor.constraintView

class ChannelListCard(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {
    private val titleTextView: TextView by constraintView(R.id.title_text)

    var hoverColor: Int = Color.DKGRAY

    var titleText: String
        get() = titleTextView.text.toString()

        set(value) {
            titleTextView.text = value
        }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)

        // With the default hoverColor, a selected card is opaque dark gray and an unselected card
        // is the same color at 175 of 255 alpha.
        setBackgroundColor(if (selected) hoverColor else ColorUtils.setAlphaComponent(Color.DKGRAY, 175))
    }
}
