package app.database.dao

import io.reactivex.Observable
import prirelor.quasi.tv.data.database.entity.ProfileEntity

abstract class ProfileDao {
    abstract fun insertAll(list: List<ProfileEntity>)

    abstract fun insertAllArray(entitys: Array<ProfileEntity>)

    abstract fun insertAndReturnId(profileEntity: ProfileEntity): Long

    abstract fun insertAndReturnIds(items: List<ProfileEntity>): List<Long>

    abstract fun insertArray(profileEntity: Array<ProfileEntity>)

    abstract fun deleteAll()

    abstract fun getAll(): List<ProfileEntity>

    abstract fun getAllOrdered(): List<ProfileEntity>

    abstract fun observeAll(): Observable<List<ProfileEntity>>

    /** Null for an unknown id. */
    abstract fun getById(id: Long): ProfileEntity?

    fun replaceAll(items: List<ProfileEntity>) {
        deleteAll()
        insertAll(items)
    }

    abstract fun delete(profile: ProfileEntity)
}
