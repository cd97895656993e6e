package app.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.room.RoomDatabase
import prirelor.quasi.tv.data.database.entity.StudioEntity
import androidx.sqlite.SQLiteStatement

class StudioDao2(private val __db: RoomDatabase) : StudioDao() {
    val __insertAdapter: EntityInsertAdapter<StudioEntity> = StudioInsertAdapter()

    private val __upsertAdapter: EntityInsertAdapter<StudioEntity> = StudioUpsertAdapter()

    private val __deleteAdapter: EntityDeleteOrUpdateAdapter<StudioEntity> = StudioDeleteAdapter()

    private val __updateAdapter: EntityDeleteOrUpdateAdapter<StudioEntity> = StudioUpdateAdapter()

    override fun insertAndGetId(value: StudioEntity): Long {
        val _result: Long = performBlocking(__db, false, true) { __insertAdapter.insertAndReturnId(it, value) }
        return _result
    }

    override fun clear() {
        performBlocking(__db, false, true) { it.prepare("DELETE FROM studio").use { _stmt -> _stmt.step() } }
    }

    override fun getAll(): List<StudioEntity> {
        // Unlike the three write methods, this one passes true as the first flag.
        val _result: List<StudioEntity> = performBlocking(__db, true, true) { it.prepare("SELECT * FROM studio").use { _stmt ->
            val nameIndex = getColumnIndexOrThrow(_stmt, "name")
            val idIndex = getColumnIndexOrThrow(_stmt, "id")
            val list = ArrayList<StudioEntity>()
            while (_stmt.step()) list.add(StudioEntity(_stmt.getText(nameIndex)).apply { id = _stmt.getLong(idIndex) })
            list
        } }
        return _result
    }

    private class StudioInsertAdapter : EntityInsertAdapter<StudioEntity>() {
        // SQL of this adapter
        override fun createQuery(): String = "INSERT OR ABORT INTO `studio` (`name`,`id`) VALUES (?,nullif(?, 0))"

        // Binds the entity's columns to the statement
        override fun bind(statement: SQLiteStatement, entity: StudioEntity) {
            // Bind indexes are 1-based and follow the placeholder order: name, then id.
            statement.bindText(1, entity.name)
            statement.bindLong(2, entity.id)
        }
    }

    private class StudioUpsertAdapter : EntityInsertAdapter<StudioEntity>() {
        // SQL of this adapter
        override fun createQuery(): String = "INSERT OR REPLACE INTO `studio` (`name`,`id`) VALUES (?,nullif(?, 0))"

        // Binds the entity's columns to the statement
        override fun bind(statement: SQLiteStatement, entity: StudioEntity) {
            statement.bindText(1, entity.name)
            statement.bindLong(2, entity.id)
        }
    }

    /**
     * Rows match on id only, so the name is ignored. An id with no row deletes nothing.
     */
    private class StudioDeleteAdapter : EntityDeleteOrUpdateAdapter<StudioEntity>() {
        // SQL of this adapter
        override fun createQuery(): String = "DELETE FROM `studio` WHERE `id` = ?"

        // Binds the entity's id to the statement
        override fun bind(statement: SQLiteStatement, entity: StudioEntity) {
            statement.bindLong(1, entity.id)
        }
    }

    private class StudioUpdateAdapter : EntityDeleteOrUpdateAdapter<StudioEntity>() {
        // SQL of this adapter
        override fun createQuery(): String = "UPDATE OR ABORT `studio` SET `name` = ?,`id` = ? WHERE `id` = ?"

        // Binds the entity's columns to the statement
        override fun bind(statement: SQLiteStatement, entity: StudioEntity) {
            // The id is bound twice: once as the new value and once as the WHERE key. Both come
            // from the same entity, so this never changes a row's id.
            statement.bindText(1, entity.name)
            statement.bindLong(2, entity.id)
            statement.bindLong(3, entity.id)
        }
    }
}
