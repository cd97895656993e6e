/*
 * Walks a view group's children by index, reading childCount on each check so it follows the live
 * child list.
 */
package app.views

import android.view.View
import android.view.ViewGroup

class ChildViewIterator(private val parent: ViewGroup) : MutableIterator<View> {
    var index = 0
    override fun hasNext() = index < parent.childCount
    override fun next() = parent.getChildAt(index++) ?: throw IndexOutOfBoundsException()
    /**
     * Removes the child just returned and steps the index back, so the following child isn't
     * skipped.
     */
    override fun remove() = parent.removeViewAt(--index)
}
