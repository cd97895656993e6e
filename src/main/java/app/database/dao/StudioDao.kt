package app.database.dao

import prirelor.quasi.tv.data.database.entity.StudioEntity

abstract class StudioDao : androidx.leanback.transition.c_2(0) {
    abstract fun getAll(): List<StudioEntity>

    abstract fun clear()
}
