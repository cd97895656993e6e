package aldanor

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Caches the first lookup. A null result is cached too, because only Unset triggers another
 * lookup.
 */
class LazyViewProperty<T, V : Any?>(private val initializer: (T, KProperty<*>) -> V) : ReadOnlyProperty<T, V>,
        LifecycleObserver {
    // Marks that the view has not been looked up yet
    private object Unset
    private var value: Any? = Unset
    private var observerRegistered = false

    override public operator fun getValue(thisRef: T, property: KProperty<*>): V {
        // Registers once, on the first read, and only for LifecycleOwner receivers. Other
        // receivers keep the cached value for the delegate's lifetime.
        if (!observerRegistered && thisRef is LifecycleOwner) {
            thisRef.lifecycle.addObserver(this)
            observerRegistered = true
        }
        if (value == Unset) {
            value = initializer(thisRef, property)
        }
        // Unchecked cast. Value always holds an initializer result here.
        return value as V
    }

    // Forget the cached view so it is looked up again next time
    @Suppress("UNUSED")
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun destroy() {
        // The observer stays registered, so every stop clears the cache again.
        value = Unset
    }
}
