/*
 * Wraps a Kotlin lambda that returns a list as a java.util.function.Function.
 */
package app.channel.tasks

import java.util.function.Function

class ListMapper<T>(private val mapper: (T) -> List<T>) : Function<T, List<T>> {

    override fun apply(t: T): List<T> {
        return mapper(t)
    }
}
