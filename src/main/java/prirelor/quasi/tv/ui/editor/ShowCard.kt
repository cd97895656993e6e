/*
 * A selectable show tile with a public main image and a title. Selecting it paints hoverColor, and
 * deselecting paints Color.DKGRAY passed through ColorAlpha.withAlpha with 175.
 */
package prirelor.quasi.tv.ui.editor

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import colors.ColorAlpha

import prirelor.quasi.tv.R

import aldanor.constraintView

class ShowCard(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {
    val mainImage: ImageView by constraintView(R.id.main_image)

    private val titleTextView: TextView by constraintView(R.id.title_text)

    var titleText: String
        get() = titleTextView.text.toString()
        set(value) {
            titleTextView.text = value
        }

    /**
     * Defaults to Color.DKGRAY and is applied only when setSelected runs, so changing it leaves
     * the current background until the next selection change.
     */
    var hoverColor: Int = Color.DKGRAY

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)

        setBackgroundColor(if (selected) hoverColor else ColorAlpha.withAlpha(Color.DKGRAY, 175))
    }
}
