package app.database.dao

import app.rx.Observable
import prirelor.quasi.tv.data.database.entity.ProfileEntity

abstract class ProfileDao {
    abstract fun deleteAll()

    abstract fun getAll(): List<ProfileEntity>

    abstract fun getAllOrdered(): List<ProfileEntity>

    abstract fun observeAll(): Observable<List<ProfileEntity>>

    /**
     * Declared non-null, so the signature offers callers no null result for an unknown id.
     */
    abstract fun getById(id: Long): ProfileEntity
}
