package observable

import kotlin.reflect.KProperty

/** A read-only property delegate. */
interface ReadOnlyProperty <T, V> {

    /**
     * Returns the value of the property for the given object.
     * @thisRef the object for which the value is requested.
     * @property the metadata for the property.
     * @return the property value.
     */
    operator fun getValue(thisRef: T, property: KProperty<*>): V
}
