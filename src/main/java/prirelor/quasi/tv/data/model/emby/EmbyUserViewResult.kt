/*
 * Holds the Items array of a view list as EmbyUserView entries, defaulting to an empty list.
 */
package prirelor.quasi.tv.data.model.emby

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class EmbyUserViewResult {
    @Json(name = "Items")
    var items: List<EmbyUserView> = emptyList()
}
