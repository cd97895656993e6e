package app.data.scheduling

import database.Schedulable

/** Orders shows and movies by their place in the channel's order list; ids not in it come first. */
class OrderComparator(private val indexed: Map<String, Int>) : Comparator<Schedulable> {
    override fun compare(o1: Schedulable, o2: Schedulable): Int =
        compareValues(indexed[o1.schedulableId], indexed[o2.schedulableId])
}
