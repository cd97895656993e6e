/*
 * Runs one Room query block in a suspending call and throws qa.h_2 when the block returns null
 * rather than a value.
 */
package app.db.rx

import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection

internal class SingleQueryCoroutine<T : Any>(
    private val database: RoomDatabase,
    private val block: (SQLiteConnection) -> T?
) {
    suspend fun invokeSuspend(): T = performSuspending(database, true, true, block) ?: throw qa.h_2("Query returned empty result set.")
}
