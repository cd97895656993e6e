/*
 * Orders shows and movies by the position each one's id maps to in idOrder; any item that is not a
 * ShowEntity is cast to MovieEntity.
 */
package app.schedule.model

import prirelor.quasi.tv.data.database.entity.MovieEntity
import prirelor.quasi.tv.data.database.entity.ShowEntity
import java.util.Comparator
import java.util.LinkedHashMap

class MediaOrderComparator<T>(val idOrder: LinkedHashMap<String, Int>) : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val index1 = idOrder[if (o1 is ShowEntity) o1.id else (o1 as MovieEntity).id]
        val index2 = idOrder[if (o2 is ShowEntity) o2.id else (o2 as MovieEntity).id]
        // An id missing from the map gives null, and compareValues sorts null ahead of any
        // position.
        return compareValues(index1, index2)
    }
}
