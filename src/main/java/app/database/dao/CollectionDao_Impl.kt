/*
 * Stores and reads MediaCollectionEntity rows in the `collection` table for MediaCollectionDao.
 * Each public method passes a block to Room's performBlocking, which gets a connection, opens a
 * transaction when asked, and returns the block's result. Writes go through adapter objects built
 * once in init and kept in fields. Each adapter owns one SQL statement and a bind method that
 * fills its placeholders from an entity. Reads prepare SQL directly and share readCollections to
 * turn rows into entities, and the entity's id column is what update and delete match on.
 */
package app.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase as DatabaseHolder
import androidx.room.util.performBlocking
import prirelor.quasi.tv.data.database.entity.MediaCollectionEntity
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteStatement as SqliteStatement

class CollectionDao_Impl(
    database: DatabaseHolder,
) : MediaCollectionDao() {
    /**
     * Room database handle given to every performBlocking call; it is set once in init.
     */
    val database: DatabaseHolder

    /**
     * Used by insertAll, insertAndReturnId and insertArray; its INSERT OR ABORT makes a duplicate
     * key throw rather than overwrite.
     */
    val insertionAdapter: CollectionInsertAdapter

    val deletionAdapter: CollectionDeleteAdapter

    val updateAdapter: CollectionUpdateAdapter

    init {
        this.database = database
        insertionAdapter = CollectionInsertAdapter()
        // the replace adapter is built but never kept
        CollectionInsertOrReplaceAdapter()
        deletionAdapter = CollectionDeleteAdapter()
        updateAdapter = CollectionUpdateAdapter()
    }

    /**
     * Inserts each entry inside one write transaction. If any entry's key already exists, the
     * exception leaves performBlocking before commit, so no entry from that call is kept.
     */
    override fun insertAll(media: List<MediaCollectionEntity>) {
        // Callers may pass any List type. Every entry is written.
        performBlocking(
            database,
            isReadOnly = false,
            inTransaction = true,
        ) { insertionAdapter.insert(it, media) }
    }

    /**
     * Returns the SQLite rowid of the new row from the adapter's insertAndReturnId; a duplicate
     * key throws instead of returning.
     */
    override fun insertAndReturnId(movie: MediaCollectionEntity): Long {
        return performBlocking(
            database,
            isReadOnly = false,
            inTransaction = true,
        ) { insertionAdapter.insertAndReturnId(it, movie) }
    }

    /**
     * Array counterpart of insertAll, with the same per-entry INSERT OR ABORT and all-or-nothing
     * transaction.
     */
    override fun insertArray(media: kotlin.Array<MediaCollectionEntity>) {
        performBlocking(database, isReadOnly = false, inTransaction = true) { insertionAdapter.insert(it, media) }
    }

    /**
     * Finds the row by the entity's id and overwrites all four columns; an id that is not in the
     * table changes nothing and does not throw.
     */
    override fun update(media: MediaCollectionEntity) {
        performBlocking(database, isReadOnly = false, inTransaction = true) { updateAdapter.handle(it, media) }
    }

    /**
     * Runs the DELETE once per entry, matching only on id; entries whose id is absent delete
     * nothing, and an empty list deletes nothing.
     */
    override fun delete(media: List<MediaCollectionEntity>) {
        performBlocking(database, isReadOnly = false, inTransaction = true) { deletionAdapter.handleMultiple(it, media) }
    }

    override fun getAllMediaCollections(): List<MediaCollectionEntity> {
        // Runs in a read-only transaction; an empty table yields an empty list.
        return performBlocking(database, isReadOnly = true, inTransaction = true) { readCollections(it.prepare("SELECT * FROM collection")) }
    }

    /**
     * The argument is bound as text to the id placeholder. With no matching row, firstOrNull gives
     * null and the cast to the non-null MediaCollectionEntity throws. Unlike the list read, this
     * read runs without a transaction.
     */
    override fun getMediaCollectionByName(collectionId: String): MediaCollectionEntity {
        return performBlocking(
            database,
            isReadOnly = true,
            inTransaction = false,
        ) { readCollections(it.prepare("SELECT * FROM collection WHERE id = ?").apply { bindText(1, collectionId) }).firstOrNull() } as MediaCollectionEntity
    }

    /**
     * Reads every row of a `collection` query and closes the statement.
     */
    private fun readCollections(statement: SqliteStatement): List<MediaCollectionEntity> = statement.use { _stmt ->
        val idIndex = getColumnIndexOrThrow(_stmt, "id")
        // Column positions are looked up by name once per query, so the column order of SELECT *
        // does not matter; getColumnIndexOrThrow throws if one of the four columns is missing.
        val titleIndex = getColumnIndexOrThrow(_stmt, "title")
        val updatedAtIndex = getColumnIndexOrThrow(_stmt, "updatedAt")
        val contentsIndex = getColumnIndexOrThrow(_stmt, "contents")
        val list = mutableListOf<MediaCollectionEntity>()
        // step advances one row per call and returns false after the last row, so an empty result
        // leaves the list empty; use closes the statement even if reading throws.
        while (_stmt.step()) {
            // Constructor order is id, title, updatedAt, contents. updatedAt is read with getLong,
            // and the text columns are read without a NULL check.
            list.add(MediaCollectionEntity(_stmt.getText(idIndex), _stmt.getText(titleIndex), _stmt.getLong(updatedAtIndex), _stmt.getText(contentsIndex)))
        }
        list
    }

    @Suppress("unused")
    class CollectionInsertAdapter : EntityInsertAdapter<MediaCollectionEntity>() {
        /**
         * Placeholders 1 to 4 follow the column list, and bind fills them in the same order.
         */
        override fun createQuery(): String {
            return "INSERT OR ABORT INTO `collection` (`id`,`title`,`updatedAt`,`contents`) VALUES (?,?,?,?)"
        }

        override fun bind(statement: SqliteStatement, value: MediaCollectionEntity) {
            statement.bindText(1, value.id)
            statement.bindText(2, value.title)
            statement.bindLong(3, value.updatedAt)
            statement.bindText(4, value.contents)
        }
    }

    @Suppress("unused")
    class CollectionInsertOrReplaceAdapter : EntityInsertAdapter<MediaCollectionEntity>() {
        /**
         * Same columns and binding as the insert adapter, but an existing id makes SQLite remove
         * the old row and write the new one instead of aborting.
         */
        override fun createQuery(): String {
            return "INSERT OR REPLACE INTO `collection` (`id`,`title`,`updatedAt`,`contents`) VALUES (?,?,?,?)"
        }

        override fun bind(statement: SqliteStatement, value: MediaCollectionEntity) {
            statement.bindText(1, value.id)
            statement.bindText(2, value.title)
            statement.bindLong(3, value.updatedAt)
            statement.bindText(4, value.contents)
        }
    }

    @Suppress("unused")
    class CollectionDeleteAdapter : EntityDeleteOrUpdateAdapter<MediaCollectionEntity>() {
        /**
         * Only the id is bound, so the entity's other fields play no part in choosing the row.
         */
        override fun createQuery(): String {
            return "DELETE FROM `collection` WHERE `id` = ?"
        }

        override fun bind(statement: SqliteStatement, value: MediaCollectionEntity) {
            statement.bindText(1, value.id)
        }
    }

    @Suppress("unused")
    class CollectionUpdateAdapter : EntityDeleteOrUpdateAdapter<MediaCollectionEntity>() {
        override fun createQuery(): String {
            // The id appears twice: placeholder 1 writes it as the new value and placeholder 5
            // selects the row. bind passes value.id to both, so the key itself stays the same.
            return "UPDATE OR ABORT `collection` SET `id` = ?,`title` = ?,`updatedAt` = ?,`contents` = ? WHERE `id` = ?"
        }

        override fun bind(statement: SqliteStatement, value: MediaCollectionEntity) {
            statement.bindText(1, value.id)
            statement.bindText(2, value.title)
            statement.bindLong(3, value.updatedAt)
            statement.bindText(4, value.contents)
            statement.bindText(5, value.id)
        }
    }

    /**
     * Clears the table inside a write transaction; one step runs the DELETE, and use closes the
     * statement afterwards.
     */
    override fun deleteAll() {
        performBlocking(database, isReadOnly = false, inTransaction = true) { it.prepare("DELETE FROM collection").use { stmt -> stmt.step() } }
    }
}
