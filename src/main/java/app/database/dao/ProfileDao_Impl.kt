/*
 * Implements ProfileDao over the `profile` table with Room's blocking helpers. Writes go through
 * adapter objects built once in init. Each adapter holds one SQL statement and binds an entity's
 * fields to its placeholders, and performBlocking runs them on a connection inside a write
 * transaction. Reads either prepare SQL inline or share readProfiles, which observeAll also passes
 * to createFlow so the list is queried again whenever Room reports a change to the `profile`
 * table. The entity's id is set after construction rather than passed to its constructor.
 */
package app.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase as DatabaseHolder
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement as SqliteStatement
import io.reactivex.Observable
import kotlinx.coroutines.rx2.asObservable
import prirelor.quasi.tv.data.database.entity.ProfileEntity

class ProfileDao_Impl(
    database: DatabaseHolder,
) : ProfileDao() {
    /**
     * Handle for every blocking call; it also supplies the query context the Observable runs on.
     */
    val database: DatabaseHolder

    val insertionAdapter: ProfileInsertAdapter

    val deletionAdapter: ProfileDeleteAdapter

    val updateAdapter: ProfileUpdateAdapter

    init {
        this.database = database
        insertionAdapter = ProfileInsertAdapter()
        // the replace adapter is built but never kept
        ProfileInsertOrReplaceAdapter()
        deletionAdapter = ProfileDeleteAdapter()
        updateAdapter = ProfileUpdateAdapter()
    }

    /**
     * Accepts any List type, read-only lists included.
     */
    override fun insertAll(list: List<ProfileEntity>) {
        // Inserts every profile in one write transaction; INSERT OR ABORT makes an existing id
        // throw, and the throw stops the commit, so none of that call's rows are kept.
        performBlocking(
            database,
            isReadOnly = false,
            inTransaction = true,
            block = { insertionAdapter.insert(it, list) }
        )
    }

    override fun insertAllArray(entitys: kotlin.Array<ProfileEntity>) {
        performBlocking(
            database,
            isReadOnly = false,
            inTransaction = true,
            block = { insertionAdapter.insert(it, entitys) }
        )
    }

    /**
     * Returns the rowid of the new row. An entity whose id is 0 is stored with a NULL id because
     * of the SQL's nullif, while an id such as 5 is stored as 5.
     */
    override fun insertAndReturnId(profileEntity: ProfileEntity): Long {
        return performBlocking(
            database,
            isReadOnly = false,
            inTransaction = true,
            block = { insertionAdapter.insertAndReturnId(it, profileEntity) }
        )
    }

    /**
     * Returns one rowid per item, in the same order as the items.
     */
    override fun insertAndReturnIds(items: List<ProfileEntity>): List<Long> {
        return performBlocking(
            database,
            isReadOnly = false,
            inTransaction = true,
            block = { insertionAdapter.insertAndReturnIdsList(it, items) }
        )
    }

    override fun insertArray(profileEntity: kotlin.Array<ProfileEntity>) {
        performBlocking(
            database,
            isReadOnly = false,
            inTransaction = true,
            block = { updateAdapter.handleMultiple(it, profileEntity) }
        )
    }

    /**
     * Clears the table in a write transaction; one step runs the DELETE, and use closes the
     * statement.
     */
    override fun deleteAll() {
        performBlocking(
            database,
            isReadOnly = false, inTransaction = true,
            block = { it.prepare("DELETE FROM profile").use { _stmt -> _stmt.step() } }
        )
    }

    /**
     * readProfiles is passed as a function reference and runs in a read-only transaction.
     */
    override fun getAll(): List<ProfileEntity> {
        return performBlocking(
            database,
            isReadOnly = true,
            inTransaction = true,
            block = ::readProfiles
        )
    }

    /**
     * The columns are read by position, which follows the SELECT list: 0 id, 1 name, 2
     * permissions, 3 imageUrl, 4 pin. Changing the column list means changing these indexes.
     */
    override fun getAllOrdered(): List<ProfileEntity> {
        return performBlocking(
            database,
            isReadOnly = true,
            inTransaction = true,
            block = {
                it.prepare("SELECT id, name, permissions, imageUrl, pin FROM profile").use { _stmt ->
                    val result = mutableListOf<ProfileEntity>()
                    // pin is the only nullable column; id is assigned in apply because it is not a
                    // constructor argument.
                    while (_stmt.step()) result.add(ProfileEntity(_stmt.getText(1), _stmt.getText(2), _stmt.getText(3), if (_stmt.isNull(4)) null else _stmt.getText(4)).apply { id = _stmt.getLong(0) })
                    result
                }
            }
        )
    }

    /**
     * Emits the full profile list again whenever the profile table changes.
     */
    override fun observeAll(): Observable<List<ProfileEntity>> {
        // Only changes to the `profile` table trigger a fresh emission; createFlow runs
        // readProfiles in a transaction for each emission, and asObservable bridges the Flow to
        // RxJava on the database's query context.
        val tableNames: kotlin.Array<String> = arrayOf("profile")
        return createFlow(
            database,
            true,
            tableNames,
            ::readProfiles
        ).asObservable(database.getQueryContext())
    }

    /**
     * Looks up indexes by name, so SELECT * column order does not matter. A missing column throws,
     * and a NULL pin becomes null.
     */
    private fun readProfiles(connection: SQLiteConnection): List<ProfileEntity> = connection.prepare("SELECT * FROM profile").use { _stmt ->
        val nameIndex = getColumnIndexOrThrow(_stmt, "name")
        val permissionsIndex = getColumnIndexOrThrow(_stmt, "permissions")
        val imageUrlIndex = getColumnIndexOrThrow(_stmt, "imageUrl")
        val pinIndex = getColumnIndexOrThrow(_stmt, "pin")
        val idIndex = getColumnIndexOrThrow(_stmt, "id")
        val list = ArrayList<ProfileEntity>()
        while (_stmt.step()) {
            val pin = if (_stmt.isNull(pinIndex)) null else _stmt.getText(pinIndex)
            list.add(ProfileEntity(_stmt.getText(nameIndex), _stmt.getText(permissionsIndex), _stmt.getText(imageUrlIndex), pin).apply { id = _stmt.getLong(idIndex) })
        }
        list
    }

    /**
     * Read-only and without a transaction; the block's untyped result is cast to ProfileEntity?.
     */
    override fun getById(id: Long): ProfileEntity? {
        return performBlocking(
            database,
            isReadOnly = true,
            inTransaction = false,
            block = ProfileChannelLookup(id, 1)
        ) as ProfileEntity?
    }

    /**
     * id is placed last and wrapped in nullif, so a bound value of 0 becomes NULL while any other
     * value is stored as given.
     */
    class ProfileInsertAdapter : EntityInsertAdapter<ProfileEntity>() {
        override fun createQuery(): String {
            return "INSERT OR ABORT INTO `profile` (`name`,`permissions`,`imageUrl`,`pin`,`id`) VALUES (?,?,?,?,nullif(?, 0))"
        }

        override fun bind(statement: SqliteStatement, value: ProfileEntity) {
            statement.bindText(1, value.name)
            statement.bindText(2, value.permissions)
            statement.bindText(3, value.imageUrl)
            // A null pin is bound as SQL NULL, because bindText takes only a non-null string.
            if (value.pin == null) {
                statement.bindNull(4)
            } else {
                statement.bindText(4, value.pin)
            }
            statement.bindLong(5, value.id)
        }
    }

    /**
     * Same binding as ProfileInsertAdapter, but an existing id makes SQLite replace the old row
     * instead of aborting.
     */
    class ProfileInsertOrReplaceAdapter : EntityInsertAdapter<ProfileEntity>() {
        override fun createQuery(): String {
            return "INSERT OR REPLACE INTO `profile` (`name`,`permissions`,`imageUrl`,`pin`,`id`) VALUES (?,?,?,?,nullif(?, 0))"
        }

        override fun bind(statement: SqliteStatement, value: ProfileEntity) {
            statement.bindText(1, value.name)
            statement.bindText(2, value.permissions)
            statement.bindText(3, value.imageUrl)
            if (value.pin == null) {
                statement.bindNull(4)
            } else {
                statement.bindText(4, value.pin)
            }
            statement.bindLong(5, value.id)
        }
    }

    /**
     * Deletes by id alone inside a write transaction; an unknown id deletes nothing.
     */
    override fun delete(profile: ProfileEntity) {
        performBlocking(database, isReadOnly = false, inTransaction = true, block = { deletionAdapter.handle(it, profile) })
    }

    class ProfileDeleteAdapter : EntityDeleteOrUpdateAdapter<ProfileEntity>() {
        override fun createQuery(): String {
            return "DELETE FROM `profile` WHERE `id` = ?"
        }

        override fun bind(statement: SqliteStatement, value: ProfileEntity) {
            // Only the id is bound, so the entity's other fields do not affect which row is
            // removed.
            statement.bindLong(1, value.id)
        }
    }

    class ProfileUpdateAdapter : EntityDeleteOrUpdateAdapter<ProfileEntity>() {
        override fun createQuery(): String {
            // The id is bound twice: placeholder 5 writes it back as the new value and placeholder
            // 6 selects the row, so the key stays the same. A profile whose id is not in the table
            // updates nothing.
            return "UPDATE OR ABORT `profile` SET `name` = ?,`permissions` = ?,`imageUrl` = ?,`pin` = ?,`id` = ? WHERE `id` = ?"
        }

        override fun bind(statement: SqliteStatement, value: ProfileEntity) {
            statement.bindText(1, value.name)
            statement.bindText(2, value.permissions)
            statement.bindText(3, value.imageUrl)
            if (value.pin == null) {
                statement.bindNull(4)
            } else {
                statement.bindText(4, value.pin)
            }
            statement.bindLong(5, value.id)
            statement.bindLong(6, value.id)
        }
    }

    /**
     * Runs the DELETE once per item in one transaction; an empty list deletes nothing.
     */
    override fun delete(items: List<ProfileEntity>) {
        performBlocking(database, isReadOnly = false, inTransaction = true, block = { deletionAdapter.handleMultiple(it, items) })
    }
}
