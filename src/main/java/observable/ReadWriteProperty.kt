package observable

import kotlin.reflect.KProperty

/**
 * A delegate that also accepts writes, paired with getValue from ReadOnlyProperty.
 */
interface ReadWriteProperty <T, V> : ReadOnlyProperty<T, V> {

    /**
     * Sets the value of the property for the given object.
     * @thisRef the object for which the value is requested.
     * @property the metadata for the property.
     * @value the value to set.
     */
    operator fun setValue(thisRef: T, property: KProperty<*>, value: V)
}
