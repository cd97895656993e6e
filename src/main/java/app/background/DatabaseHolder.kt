package app.background

import android.content.Context
import prirelor.quasi.tv.data.database.QuasiDatabase

/**
 * Plain mutable fields; callers must coordinate access to enabled and retryCount.
 */
class DatabaseHolder(context: Context) {
    val database: QuasiDatabase = QuasiDatabase.getInstance(context)

    var enabled: Boolean = false
    var retryCount: Int = 0
}
