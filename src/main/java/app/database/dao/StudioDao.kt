package app.database.dao

import prirelor.quasi.tv.data.database.entity.StudioEntity

abstract class StudioDao {
    abstract fun getAll(): List<StudioEntity>

    abstract fun clear()
}
