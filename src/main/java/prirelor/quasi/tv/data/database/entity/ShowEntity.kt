/*
 * Holds one show row implementing ShowRecord; it can be serialized through the generated Moshi
 * adapter, compared for changes, or converted to a Show.
 */
package prirelor.quasi.tv.data.database.entity

import com.squareup.moshi.JsonClass
import prirelor.quasi.tv.data.model.Show
import database.ShowRecord

@JsonClass(generateAdapter = true)
data class ShowEntity(
    override var id: String,
    override var name : String,
    override var key: String,
    var studioId: Long,
    override var year: Long,
    override var thumb: String
) : ShowRecord {
    /**
     * Returns false only for the same instance or a ShowEntity with equal id, name, key, year and
     * thumb; any other type yields true. studioId is never compared, so a difference only there
     * returns false.
     */
    fun shouldUpdate(other: Any?): Boolean {
        if (this === other) return false
        if (other !is ShowEntity) return true

        if (id != other.id) return true
        if (name != other.name) return true
        if (key != other.key) return true
        if (year != other.year) return true
        if (thumb != other.thumb) return true

        return false
    }

    fun toShow(): Show {
        return Show(
            id,
            name,
            key,
            "",
            year,
            emptyList(),
            thumb)
    }
}
