package prirelor.quasi.tv.data.model.emby

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * All three properties have defaults, so an object missing any of them still parses.
 */
@JsonClass(generateAdapter = true)
class EmbyUserView {
    /** Display name of the view */
    @Json(name = "Name")
    var name: String = ""

    /** Id of the view */
    @Json(name = "Id")
    var id: String = ""

    /** Type of view */
    @Json(name = "CollectionType")
    var collectType: String = ""
}
