package app.background

import android.content.Context
import prirelor.quasi.tv.data.database.QuasiDatabase

/**
 * Holds the instance from QuasiDatabase.getInstance. retryCount and enabled are not used by this class.
 */
internal class CollectionDatabaseHolder(context: Context) {
    var retryCount: Int = 0
    var enabled: Boolean = false
    val database: QuasiDatabase = QuasiDatabase.getInstance(context)
}
