/*
 * Holds a studio name, with an id that defaults to 0 outside the constructor.
 */
package prirelor.quasi.tv.data.database.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StudioEntity(var name: String) {
    var id: Long = 0
}
