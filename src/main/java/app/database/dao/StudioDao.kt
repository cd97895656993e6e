/*
 * Declares how studios are inserted with their new id returned, listed in full, and cleared.
 */
package app.database.dao

import prirelor.quasi.tv.data.database.entity.StudioEntity

abstract class StudioDao {
    abstract fun insertAndGetId(value: StudioEntity): Long

    abstract fun getAll(): List<StudioEntity>

    abstract fun clear()
}
