/*
 * Keeps named values and mirrors each change into any flow registered for that key.
 */
package app.state

import kotlinx.coroutines.flow.MutableStateFlow

internal class StateHolder(initialState: Map<String, Any?>) {
    @JvmField
    val values = LinkedHashMap(initialState)
    @JvmField
    val handles = LinkedHashMap<String, Any>()
    @JvmField
    val flows = LinkedHashMap<String, MutableStateFlow<Any?>>()
    @JvmField
    val liveFlows = LinkedHashMap<String, MutableStateFlow<Any?>>()
    @JvmField
    val provider = StateProvider(this)

    /**
     * Keys without a flow only update the map; the value comes first and the key second.
     */
    operator fun <T> set(value: T?, key: String) {
        values[key] = value
        flows[key]?.value = value
        liveFlows[key]?.value = value
    }
}
