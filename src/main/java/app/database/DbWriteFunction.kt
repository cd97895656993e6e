/*
 * Wraps two write operations as one Function1, with variant choosing which pair of casts to apply
 * to first and second; both branches run on the given SQLiteConnection and return Unit.
 */
package app.database

import app.database.n_2
import app.database.t_2
import androidx.sqlite.SQLiteConnection
import app.database.dao.ProfileDao_Impl
import prirelor.quasi.tv.data.database.entity.ProfileEntity

// Runs one of two write callbacks, chosen by variant, on the given connection.
class DbWriteFunction(
    val variant: Int,
    val first: Any,
    val second: Any
) : Function1<Any?, Any?> {

    /**
     * Any variant other than 0 takes the profile branch, which passes the ProfileEntity array to
     * the updateAdapter of a ProfileDao_Impl.
     */
    override fun invoke(connection: Any?): Any? = when (variant) {
        0 -> {
            val conn = connection as SQLiteConnection
            (first as t_2).b.K(conn, second as n_2)
            Unit
        }
        else -> {
            val conn = connection as SQLiteConnection
            (first as ProfileDao_Impl).updateAdapter.H(conn, second as Array<ProfileEntity>)
            Unit
        }
    }
}
