package app.profile2

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable

/**
 * A letter avatar drawable for Android. Produces a drawable of a letter inside a
 * circle background. Turns a letter like "A" into a drawable that is suitable
 * to set as a Drawable, placeholder or Icon.
 *
 *
 * The class is a way to show an avatar with a large letter in it. Enables
 * avatar images to be rendered simply with very little data.
 */
class LetterAvatarDrawable(letter: String, backgroundColor: Int) :
    Drawable() {
    val textPaint: Paint
    val backgroundPaint: Paint

    /**
     * Show the letter in a circle background
     */
    val circular = true

    // object instance cache
    var cachedBounds: Rect?

    var textSizePercent: Int = 40 // set the size of the Text
    var textX = 0f
    var textY = 0f
    /**
     * Holds at most one character. Empty input or a leading space leaves it empty, so only the
     * background is drawn.
     */
    val letter: String

    init {
        textPaint = Paint()
        textPaint.setAntiAlias(true)
        textPaint.setColor(Color.WHITE)
        textPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL))

        backgroundPaint = Paint()
        backgroundPaint.setAntiAlias(true)
        backgroundPaint.setStyle(Paint.Style.FILL)
        backgroundPaint.setColor(backgroundColor)

        // allow for larger strings, truncate to the first letter
        this.letter = letter.substring(0, Math.min(letter.length, 1)).trim()

        cachedBounds = null
    }

    override fun draw(canvas: Canvas) {
        // Recomputes text size and position only when the bounds change. Keeping a copy matters
        // because bounds is updated in place, so the drawable would always match itself.
        if (cachedBounds != bounds) {
            // recalc the variables when we recalculate the bounds
            cachedBounds = Rect(bounds.left, bounds.top, bounds.right, bounds.bottom)

            // percentages of the drawable height that is used
            if (textSizePercent < 0 || textSizePercent > 100) {
                // Values outside 0..100 fall back to the default of 40.
                this.textSizePercent = 40
            }

            // The text size is a share of the height: a height of 200 at 40 percent gives a text
            // size of 80.
            textPaint.setTextSize((bounds.height() * textSizePercent) / 100f)
            val textWidth = textPaint.measureText(letter)
            textX = (bounds.width() / 2f) - (textWidth / 2f)
            // Ascent is negative, so half of (descent + ascent) moves the baseline down. With
            // ascent -60 and descent 20, the baseline sits 20 below the vertical centre.
            textY = (bounds.height() / 2f) - ((textPaint.descent() + textPaint.ascent()) / 2f)
        }

        if (circular) {
            // The radius is half the shorter side, so the circle fits inside non-square bounds.
            canvas.drawCircle(
                ((cachedBounds!!.right - cachedBounds!!.left) / 2f),
                ((cachedBounds!!.bottom - cachedBounds!!.top) / 2f),
                Math.min(
                    ((cachedBounds!!.bottom - cachedBounds!!.top) / 2f),
                    ((cachedBounds!!.right - cachedBounds!!.left) / 2f)
                ),
                backgroundPaint
            )
        } else {
            canvas.drawRect(cachedBounds!!, backgroundPaint)
        }
        // Draw the letter in the center
        canvas.drawText(letter, textX, textY, textPaint)
    }

    /**
     * Alpha goes to both paints so the letter and the circle fade together.
     */
    override fun setAlpha(alpha: Int) {
        textPaint.setAlpha(alpha)
        backgroundPaint.setAlpha(alpha)
    }

    override fun setColorFilter(cf: ColorFilter?) {
        textPaint.setColorFilter(cf)
        backgroundPaint.setColorFilter(cf)
    }

    override fun getOpacity(): Int {
        // Translucent because the area outside the circle is never painted.
        return PixelFormat.TRANSLUCENT
    }
}
