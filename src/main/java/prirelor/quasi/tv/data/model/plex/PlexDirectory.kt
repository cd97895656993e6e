/*
 * Mutable Plex directory entry whose fields start at false, empty string or zero.
 */
package prirelor.quasi.tv.data.model.plex

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class PlexDirectory {
    var content: Boolean = false
    var directory: Boolean = false
    var key: String = ""
    var language: String = ""
    var updatedAt: Long = 0
    var thumb: String = ""
    var title: String = ""
    var type: String = ""
}
