package app.savedstate

import androidx.lifecycle.LifecycleOwner
import androidx.savedstate.SavedStateRegistry

/**
 * Interface marking that this owner has a [SavedStateRegistry].
 */
interface SavedStateRegistryOwner : LifecycleOwner {
    /**
     * Retrieves the [SavedStateRegistry] attached to this owner.
     *
     * @return The [SavedStateRegistry] attached to this owner.
     */
    val savedStateRegistry: SavedStateRegistry
}
