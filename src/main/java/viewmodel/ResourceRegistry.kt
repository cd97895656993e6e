/*
 * Holds a lock, a map of keyed AutoCloseables, a set of unkeyed ones and a volatile closed flag.
 * Only closeQuietly has code here: it does nothing for null, and it wraps any Exception from c_2.f
 * in a RuntimeException and rethrows it.
 */
package viewmodel

import app.database.CommonUtils
import com.google.android.gms.internal.play_billing.c_2

class ResourceRegistry {
    @Volatile
    var isClosed = false

    val lock = CommonUtils()
    val keyToCloseable = mutableMapOf<String, AutoCloseable>()
    val closeables = mutableSetOf<AutoCloseable>()

    companion object {
        @JvmStatic
        fun closeQuietly(closeable: AutoCloseable?) {
            try {
                closeable?.let { c_2.f(it) }
            } catch (e: Exception) {
                throw RuntimeException(e)
            }
        }
    }
}
