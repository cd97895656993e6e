package app.background

import android.content.Context
import prirelor.quasi.tv.data.database.QuasiDatabase

/**
 * Holds the instance from QuasiDatabase.getInstance. state and active are not used by this class.
 */
internal class CollectionDatabaseHolder(context: Context) {
    var state: Int = 0
    var active: Boolean = false
    val database: QuasiDatabase = QuasiDatabase.getInstance(context)
}
