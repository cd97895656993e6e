/*
 * Maps one row of the channel table, and through Moshi one JSON object, keeping the channel rules
 * as raw JSON text that is parsed when read.
 */
package prirelor.quasi.tv.data.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.squareup.moshi.JsonClass
import prirelor.quasi.tv.data.model.ChannelRules
import g8.AppUtils

@Entity(tableName = "channel")
@JsonClass(generateAdapter = true)
data class ChannelEntity(
    var name: String,
    var rules: String,
    var custom: Boolean,
    var hidden: Boolean = false,
    var ownerId: Long? = null
) {
    /**
     * Assigns id after delegating, because id lives outside the primary constructor.
     */
    constructor(name: String, rules: String, custom: Boolean, hidden: Boolean, ownerId: Long?, id: Long) : this(name, rules, custom, hidden, ownerId) {
        this.id = id
    }

    /**
     * Because id is outside the primary constructor, data-class equals, hashCode and copy ignore
     * it. The value 0 lets Room assign a new key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0L

    /**
     * The rules are parsed again on every read. A null parse result or any exception, such as
     * malformed JSON, yields a default ChannelRules instead of failing.
     */
    val channelRules: ChannelRules
        get() = try {
            AppUtils.serializerFor(ChannelRules::class.java).fromJson(this.rules) ?: ChannelRules()
        } catch (e: Exception) {
            ChannelRules()
        }

    /**
     * Unlike the generated copy, which would reset id to 0, this carries the current id, or a
     * given channelId, into the new object.
     */
    fun deepCopy(
        channelId: Long = this.id,
        name: String = this.name,
        rules: String = this.rules,
        custom: Boolean = this.custom,
        hidden: Boolean = this.hidden,
        ownerId: Long? = this.ownerId
        ) : ChannelEntity {
        val db = ChannelEntity(name, rules, custom, hidden, ownerId)
        db.id = channelId
        return db
    }
}
