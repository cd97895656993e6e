/*
 * Stores a titled collection with an update time, keeping its contents as a raw string that is
 * parsed when read.
 */
package prirelor.quasi.tv.data.database.entity

import g8.AppUtils
import prirelor.quasi.tv.data.model.MediaCollectionContents
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MediaCollectionEntity constructor(
	val id: String,

	val title: String,

	val updatedAt: Long,

	val contents: String
) {
	/**
	 * Parsed again on every read; a null result or any exception gives an empty
	 * MediaCollectionContents instead of failing.
	 */
	val collectionContents: MediaCollectionContents
		get() = try {
			AppUtils.serializerFor(MediaCollectionContents::class.java)
				.fromJson(this.contents)
					?: MediaCollectionContents()
		} catch (e: Exception) {
			MediaCollectionContents()
		}
}
