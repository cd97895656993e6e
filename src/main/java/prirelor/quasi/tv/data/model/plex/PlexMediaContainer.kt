/*
 * Mutable Plex response body. @Json renames map the keys Directory, Metadata and machineIdentifier
 * to directories, metadata and serverId, and every field starts empty or zero.
 */
package prirelor.quasi.tv.data.model.plex

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class PlexMediaContainer {
    var size: Int = 0
    var totalSize: Int = 0
    var content: String = ""
    @Json(name = "Directory")
    var directories: List<PlexDirectory> = emptyList()
    @Json(name = "Metadata")
    var metadata: List<PlexMetadata> = emptyList()
    var summary: String = ""
    @Json(name = "machineIdentifier")
    var serverId: String = ""
}
