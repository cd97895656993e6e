/*
 * Flattens a view tree into depth-first pre-order with an explicit stack of child iterators
 * instead of recursion. next() returns each view before its children. A group with children
 * becomes the current level while the old level is pushed; after a leaf or an empty group,
 * exhausted levels are popped.
 */
package app.views

import android.view.View
import android.view.ViewGroup

class RecursiveViewIterator<T>(iterator: ChildViewIterator) : Iterator<T> {
    @Suppress("UNCHECKED_CAST")
    private var currentIterator: Iterator<T> = iterator as Iterator<T>
    /**
     * Parent levels waiting to resume; the last element is the nearest parent.
     */
    private val pendingIterators = ArrayList<Iterator<T>>()

    /**
     * Relies on next() leaving currentIterator either with items left or with an empty stack.
     */
    override fun hasNext() = currentIterator.hasNext()

    /**
     * For a root with children B (holding C) and D: it yields B and descends, then yields C and
     * climbs back to the root level, then yields D. The root level is then exhausted and the stack
     * is empty, so hasNext is false.
     */
    override fun next(): T {
        val view = currentIterator.next() as View
        val iterator = if (view is ViewGroup) ChildViewIterator(view) else null

        if (iterator != null && iterator.hasNext()) {
            pendingIterators.add(currentIterator)
            @Suppress("UNCHECKED_CAST")
            currentIterator = iterator as Iterator<T>
        } else {
            // Climb back up to the nearest parent level that still has children left
            while (!currentIterator.hasNext() && pendingIterators.isNotEmpty()) {
                currentIterator = pendingIterators.last()
                pendingIterators.removeLast()
            }
        }

        @Suppress("UNCHECKED_CAST")
        return view as T
    }
}
