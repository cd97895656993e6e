/*
 * Holder for one media part. Each field defaults to an empty string or zero when JSON omits its
 * key.
 */
package prirelor.quasi.tv.data.model.plex

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class PlexPart {

  var container: String = ""

  var duration: Long = 0L

  var file: String = ""

  var key: String = ""

  var id: Long = 0L

  var size: Long = 0L

  var videoProfile: String = ""
}
