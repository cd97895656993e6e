package observable

import kotlin.reflect.KProperty

/**
 * Holds a value and runs beforeChange and afterChange around each write; subclasses override the
 * hooks.
 */
abstract class ObservableProperty<V>(initialValue: V) : ReadWriteProperty<Any?, V> {
    private var value = initialValue

    /**
     * The callback which is called before a change to the property value is made.
     *
     * @param property the metadata for the property being modified.
     * @param oldValue the property's value before the change.
     * @param newValue the property's value after the change.
     * @return `true` if the value of the property can be changed, `false` if the change should be vetoed.
     */
    open fun beforeChange(
        property: KProperty<*>,
        oldValue: V,
        newValue: V,
    ) = true

    /**
     * The callback which is called after the change of the property is made.
     */
    open fun afterChange(
        property: KProperty<*>,
        oldValue: V,
        newValue: V,
    ) {
    }

    public override fun getValue(
        thisRef: Any?,
        property: KProperty<*>,
    ): V = value

    public override fun setValue(
        thisRef: Any?,
        property: KProperty<*>,
        value: V,
    ) {
        // The old value is captured before the veto check so both hooks see the same pair.
        val oldValue = this.value
        if (!beforeChange(property, oldValue, value)) {
            // A veto leaves the value unchanged, and afterChange is not called.
            return
        }
        this.value = value
        // Runs after the new value is stored, so reading the property inside afterChange returns
        // the new value.
        afterChange(property, oldValue, value)
    }

    override fun toString(): String
        = "ObservableProperty(value=$value)"
}
