/*
 * An immutable record of a collection's id, title and update time, read from and written to JSON.
 */
package prirelor.quasi.tv.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MediaCollection(
  val id: String,
  val title: String,
  val updatedAt: Long
)
