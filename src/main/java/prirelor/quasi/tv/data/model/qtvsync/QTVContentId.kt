/*
 * Wraps one required content id string sent or received as JSON.
 */
package prirelor.quasi.tv.data.model.qtvsync

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class QTVContentId(
  val contentId: String
)
