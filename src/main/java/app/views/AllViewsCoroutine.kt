/*
 * Lazily yields the given view, then, if it is a view group, all its descendants in depth-first
 * pre-order.
 */
package app.views

import android.view.View
import android.view.ViewGroup

class AllViewsCoroutine(private val view: View) {
    /**
     * Built once per instance, so it can be iterated only once.
     */
    val iterator = iterator {
        yield(view)
        if (view is ViewGroup)
            yieldAll(RecursiveViewIterator(ChildViewIterator(view)))
    }
}
