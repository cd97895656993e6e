package app.database.dao

import actions.ClearStudiosBlock
import androidx.leanback.transition.c_2
import app.config.MappingFunction
import database.DatabaseUtils
import app.db.rx.DatabaseHolder
import prirelor.quasi.tv.data.database.entity.StudioEntity
import io.ktor.client.plugins.websocket.e_2
import sqlite.SqliteStatement

class StudioDao2(private val __db: DatabaseHolder) : StudioDao() {
    val __insertAdapter: c_2<StudioEntity> = StudioInsertAdapter()

    private val __upsertAdapter: c_2<StudioEntity> = StudioUpsertAdapter()

    private val __deleteAdapter: c_2<StudioEntity> = StudioDeleteAdapter()

    private val __updateAdapter: c_2<StudioEntity> = StudioUpdateAdapter()

    override fun insertAndGetId(value: StudioEntity): Long {
        val _result: Long = DatabaseUtils.performBlocking(__db, false, true,
            e_2(2, this, value)
        )
        return _result
    }

    override fun clear() {
        DatabaseUtils.performBlocking(__db, false, true,
            ClearStudiosBlock(7)
        )
    }

    override fun getAll(): List<StudioEntity> {
        // Unlike the three write methods, this one passes true as the first flag.
        val _result: List<StudioEntity> = DatabaseUtils.performBlocking(__db, true, true,
            MappingFunction(5)
        )
        return _result
    }

    private class StudioInsertAdapter : c_2<StudioEntity>() {
        // SQL of this adapter
        override fun x(): String = "INSERT OR ABORT INTO `studio` (`name`,`id`) VALUES (?,nullif(?, 0))"

        // Binds the entity's columns to the statement
        override fun u(statement: SqliteStatement, entity: StudioEntity) {
            // Bind indexes are 1-based and follow the placeholder order: name, then id.
            statement.bindText(1, entity.name)
            statement.bindLong(2, entity.id)
        }
    }

    private class StudioUpsertAdapter : c_2<StudioEntity>() {
        // SQL of this adapter
        override fun x(): String = "INSERT OR REPLACE INTO `studio` (`name`,`id`) VALUES (?,nullif(?, 0))"

        // Binds the entity's columns to the statement
        override fun u(statement: SqliteStatement, entity: StudioEntity) {
            statement.bindText(1, entity.name)
            statement.bindLong(2, entity.id)
        }
    }

    /**
     * Rows match on id only, so the name is ignored. An id with no row deletes nothing.
     */
    private class StudioDeleteAdapter : c_2<StudioEntity>() {
        // SQL of this adapter
        override fun x(): String = "DELETE FROM `studio` WHERE `id` = ?"

        // Binds the entity's id to the statement
        override fun u(statement: SqliteStatement, entity: StudioEntity) {
            statement.bindLong(1, entity.id)
        }
    }

    private class StudioUpdateAdapter : c_2<StudioEntity>() {
        // SQL of this adapter
        override fun x(): String = "UPDATE OR ABORT `studio` SET `name` = ?,`id` = ? WHERE `id` = ?"

        // Binds the entity's columns to the statement
        override fun u(statement: SqliteStatement, entity: StudioEntity) {
            // The id is bound twice: once as the new value and once as the WHERE key. Both come
            // from the same entity, so this never changes a row's id.
            statement.bindText(1, entity.name)
            statement.bindLong(2, entity.id)
            statement.bindLong(3, entity.id)
        }
    }
}
