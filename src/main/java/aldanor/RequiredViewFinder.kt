/*
 * Binds a fixed view id to a lookup and throws IllegalStateException, naming the id and the
 * property, when no view is found.
 */
package aldanor

import android.view.View
import kotlin.reflect.KProperty

class RequiredViewFinder<T, out V : View>(
        private val finder: (T, Int) -> V?, private val viewId: Int
) : (T, KProperty<*>) -> V {

    override public operator fun invoke(thisRef: T, desc: KProperty<*>): V =
            finder(thisRef, viewId) ?: throw IllegalStateException("View ID $viewId for '${desc.name}' not found.")
}
