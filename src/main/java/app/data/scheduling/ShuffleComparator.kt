package app.data.scheduling

import database.Schedulable

/** Most recently scheduled first, so dropping the head of a sorted list drops what aired last. */
class ShuffleComparator : Comparator<Schedulable> {
    override fun compare(o1: Schedulable, o2: Schedulable): Int = o2.lastScheduled.compareTo(o1.lastScheduled)
}
