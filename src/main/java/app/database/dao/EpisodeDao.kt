/*
 * Declares the contract for episode storage using only abstract members, so every transaction,
 * ordering and conflict rule lives in the subclass. Writes come in list, vararg and single-entity
 * forms, and some of them return generated row ids. Reads look rows up by id, by show and by
 * season. getById and getLatestForShow return nullable results, which callers must check for when
 * no row matches.
 */
package app.database.dao

import prirelor.quasi.tv.data.database.entity.EpisodeEntity

abstract class EpisodeDao {
    abstract fun insertAndReturnId(obj: Any): Long

    abstract fun insertAll(items: List<EpisodeEntity>)

    abstract fun updateAll(vararg entity: Any?)

    abstract fun insertAndReturnIds(list: List<EpisodeEntity>): List<Long>

    abstract fun upsertAll(items: ArrayList<EpisodeEntity>)

    abstract fun deleteAll()

    abstract fun deleteAll(items: List<EpisodeEntity>)

    abstract fun deleteById(id: String)

    abstract fun getAll(): List<EpisodeEntity>

    abstract fun count(): Long

    abstract fun getById(id: String): EpisodeEntity?

    abstract fun getByIds(ids: List<String>): List<EpisodeEntity>

    abstract fun getAllForShow(showId: String): List<EpisodeEntity>

    abstract fun getAllForSeason(seasonNumber: Long, showId: String): List<EpisodeEntity>

    abstract fun getAllForShowOrdered(showId: String): List<EpisodeEntity>

    abstract fun getLatestForShow(showId: String): EpisodeEntity?
}
