/*
 * Declares how Configuration consumers are registered and unregistered; implementations decide
 * when registered consumers receive configuration values.
 */
package listeners

import android.content.res.Configuration
import androidx.core.util.Consumer as ConfigurationConsumer

public interface ConfigurationListenerRegistry {
    public abstract fun addConfigurationListener(listener: ConfigurationConsumer<Configuration>)

    public abstract fun removeConfigurationListener(listener: ConfigurationConsumer<Configuration>)
}
