/*
 * Binds one fixed view id to a lookup and ignores the property passed in.
 */
package aldanor

import kotlin.reflect.KProperty

class FixedIdViewFinder<T, out V>(
        private val finder: (T, Int) -> V?, private val viewId: Int
) : (T, KProperty<*>) -> V? {

    override fun invoke(thisRef: T, desc: KProperty<*>) = finder(thisRef, viewId)
}
