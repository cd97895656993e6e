/*
 * A selectable channel row showing a title and an eye icon; setHidden swaps the icon between the
 * visibility-off and visibility drawables, and a selection change repaints the background with
 * hoverColor or a translucent dark gray.
 */
package prirelor.quasi.tv.ui.channels.hide

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import colors.ColorAlpha

import prirelor.quasi.tv.R

import aldanor.constraintView

class HideChannelCard(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {
    private val titleTextView: TextView by constraintView(R.id.title_text)
    private val hideIcon: ImageView by constraintView(R.id.hide_icon)

    /**
     * The getter reads the TextView itself, so it returns whatever text the view currently shows.
     */
    var titleText: String
        get() = titleTextView.text.toString()
        set(value) {
            titleTextView.text = value
        }

    /**
     * Read on every setSelected call, so a new value shows only at the next selection change.
     */
    var hoverColor: Int = Color.DKGRAY

    fun setHidden(hidden: Boolean) {
        if (hidden) {
            hideIcon.setImageResource(R.drawable.ic_baseline_visibility_off_24)
        } else {
            hideIcon.setImageResource(R.drawable.ic_baseline_visibility_24)
        }
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)

        setBackgroundColor(if (selected) hoverColor else ColorAlpha.withAlpha(Color.DKGRAY, 175))
    }
}
