package colors

import androidx.core.graphics.ColorUtils

/** The color with its alpha replaced (0-255). */
object ColorAlpha {
    @JvmStatic
    fun withAlpha(color: Int, alpha: Int): Int = ColorUtils.setAlphaComponent(color, alpha)
}
