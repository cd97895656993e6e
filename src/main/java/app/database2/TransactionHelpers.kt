/*
 * Runs work in database transactions that log failures instead of throwing them.
 */
package app.database2

import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.room.RoomDatabase as DatabaseHolder
import logging.Logger

fun SupportSQLiteDatabase.runInLoggedTransaction(runnable: SupportSQLiteDatabase.() -> Unit) {
    beginTransaction()
    try {
        runnable()
        setTransactionSuccessful()
    } catch (ignore: Exception) {
        Logger.log(ignore)
    } finally {
        endTransaction()
    }
}

fun DatabaseHolder.safeRun(runnable: Runnable) {
    // Runs in one transaction; anything thrown is logged and swallowed.
    try {
        runInTransaction(runnable)
    } catch (ignore: Throwable) {
        Logger.logFormat("safeRun %s", ignore, ignore.message)
    }
}

/**
 * JvmName avoids a JVM clash with the extension of the same name.
 */
@JvmName("safeRunOn")
fun safeRun(db: DatabaseHolder, runnable: Runnable) = db.safeRun(runnable)
