/*
 * Restores and saves the registry's bundle under one fixed key. performRestore must run once,
 * before the owner reaches STARTED, and it keeps the incoming bundle. performSave merges that
 * bundle with fresh provider output into the outgoing state.
 */
package app.savedstate

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import app.files.requireBundle
import g4.SavedStateRestarter

internal class SavedStateRestorer(
    restarter: SavedStateRestarter) {
    @JvmField
    val registry = restarter
    @JvmField
    val bundler = SavedStateRegistry(restarter)

    fun performRestore(savedState: Bundle?) {
        val owner = registry.owner

        if (!registry.attached) {
            registry.attach()
        }

        // Both checks throw IllegalStateException, so a second call, or a call once the owner has
        // started, fails here.
        check(owner.lifecycle.currentState < Lifecycle.State.STARTED) { "performRestore cannot be called when owner is ${owner.lifecycle.currentState}" }
        check(!registry.restored) { "SavedStateRegistry was already restored." }

        registry.savedState =
            if (savedState != null && savedState.containsKey("androidx.lifecycle.BundlableSavedStateRegistry.key")) {
                savedState.requireBundle("androidx.lifecycle.BundlableSavedStateRegistry.key")
            } else {
                null
            }
        registry.restored = true
    }

    fun performSave(outBundle: Bundle) {
        val components = bundleOf()
        registry.savedState?.let {
            components.putAll(it)
        }
        synchronized(registry.registry) {
            for ((index, value) in registry.providers.entries) {
                // Providers are written after the restored entries, so a provider's bundle
                // replaces a restored one with the same key.
                components.putBundle(index, (value as SavedStateRegistry.Provider).saveState())
            }
        }
        if (!components.isEmpty) {
            outBundle.putBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", components)
        }
    }
}
