/*
 * Declares paired add and remove operations for consumers of Int values registered as trim-memory
 * listeners.
 */
package listeners

import androidx.core.util.Consumer as ConfigurationConsumer

public interface TrimMemoryListenerRegistry {
    public abstract fun addTrimMemoryListener(listener: ConfigurationConsumer<Int>)

    public abstract fun removeTrimMemoryListener(listener: ConfigurationConsumer<Int>)
}
