package app.background

import android.content.Context
import prirelor.quasi.tv.data.database.QuasiDatabase

/**
 * Plain mutable fields; callers must coordinate access to running and attempts.
 */
class DatabaseHolder(context: Context) {
    val database: QuasiDatabase = QuasiDatabase.getInstance(context)

    var running: Boolean = false
    var attempts: Int = 0
}
