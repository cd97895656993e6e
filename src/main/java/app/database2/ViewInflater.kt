/*
 * Inflates a layout with the parent's context and layout params but does not attach it, leaving
 * the caller to add the view.
 */
package app.database2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

object ViewInflater {
    @JvmStatic
    fun inflate(parent: ViewGroup, layoutResId: Int): View {
        val inflater =
            LayoutInflater.from(parent.getContext())
        val inflate = inflater.inflate(layoutResId, parent, false)
        return inflate
    }
}
