/*
 * Runs one of several database jobs chosen by caseId: logging an RxJava error, a migration step
 * that adds a column to the episode table, and two queries that read rows from a SQLiteConnection
 * into entity lists. Each call casts its single argument to the type the chosen case expects, so
 * callers must pair the caseId with the matching argument; a mismatch throws ClassCastException.
 * The query cases prepare a statement and resolve column indexes by name before the loop. They
 * then step through the rows and close the statement in finally, whether or not reading succeeds.
 */
package app.database2

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.db.SupportSQLiteDatabase

import logging.Logger

import prirelor.quasi.tv.data.database.entity.ChannelEntity
import prirelor.quasi.tv.data.database.entity.MovieEntity


import java.util.ArrayList

class MultiCaseLambda(val caseId: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        // Only 0, 8 and 9 have their own branch; every other caseId, including 1 to 7, falls
        // through to the movie query.
        when (caseId) {
            0 -> {
                val throwable = p1 as Throwable
                Logger.logError("RxJavaErrorHandler", throwable)
                return Unit
            }
            8 -> {
                val database = p1 as SupportSQLiteDatabase
                // SQLite only lets ADD COLUMN add a NOT NULL column when a default is given, and
                // that default is what fills the rows already in the table.
                database.execSQL("ALTER TABLE episode ADD COLUMN `audioFormats` TEXT NOT NULL DEFAULT ''")
                return Unit
            }
            9 -> {
                val connection = p1 as SQLiteConnection
                // The inner join keeps only channels with at least one scheduled episode, and
                // grouping by channel.id returns each such channel once even when it has many
                // episodes; hidden=0 drops hidden channels.
                val statement = connection.prepare("SELECT * FROM channel inner join scheduled_episodes as sch on sch.channelId = channel.id where hidden=0 group by channel.id")
                val result = ArrayList<ChannelEntity>()
                try {
                    // Indexes are looked up once before the loop; a missing column throws here,
                    // and the finally block still closes the statement.
                    val nameIndex = getColumnIndexOrThrow(statement, "name")
                    val rulesIndex = getColumnIndexOrThrow(statement, "rules")
                    val customIndex = getColumnIndexOrThrow(statement, "custom")
                    val hiddenIndex = getColumnIndexOrThrow(statement, "hidden")
                    val ownerIdIndex = getColumnIndexOrThrow(statement, "ownerId")
                    val idIndex = getColumnIndexOrThrow(statement, "id")
                    while (statement.step()) {
                        val name = statement.getText(nameIndex)
                        val rules = statement.getText(rulesIndex)
                        // Booleans are stored as integers: any nonzero value reads as true and 0
                        // as false.
                        val custom = statement.getLong(customIndex).toInt() != 0
                        val hidden = statement.getLong(hiddenIndex).toInt() != 0
                        // ownerId is nullable, so NULL is checked first rather than being read as
                        // a number.
                        val ownerId: Long? = if (statement.isNull(ownerIdIndex)) null else statement.getLong(ownerIdIndex)
                        val entity: ChannelEntity =
                            ChannelEntity(name, rules, custom, hidden, ownerId)
                        // The id is not a constructor argument, so it is assigned after the entity
                        // is built.
                        entity.id = statement.getLong(idIndex)
                        result.add(entity)
                    }
                } finally {
                    statement.close()
                }
                return result
            }
            else -> {
                val connection = p1 as SQLiteConnection
                val statement = connection.prepare("SELECT * FROM movie")
                val result = ArrayList<MovieEntity>()
                try {
                    val idIndex = getColumnIndexOrThrow(statement, "id")
                    val nameIndex = getColumnIndexOrThrow(statement, "name")
                    val keyIndex = getColumnIndexOrThrow(statement, "key")
                    val yearIndex = getColumnIndexOrThrow(statement, "year")
                    val contentRatingIndex = getColumnIndexOrThrow(statement, "contentRating")
                    val thumbIndex = getColumnIndexOrThrow(statement, "thumb")
                    while (statement.step()) {
                        // Movie ids are read as text, unlike the numeric channel ids above.
                        val id = statement.getText(idIndex)
                        val name = statement.getText(nameIndex)
                        val key = statement.getText(keyIndex)
                        val year = statement.getLong(yearIndex)
                        val contentRating = statement.getText(contentRatingIndex)
                        val thumb = statement.getText(thumbIndex)
                        result.add(
                            MovieEntity(
                                id,
                                name,
                                key,
                                year,
                                contentRating,
                                thumb,
                            ),
                        )
                    }
                } finally {
                    statement.close()
                }
                return result
            }
        }
    }
}
