/*
 * Playlist row whose contents are stored as a JSON string and decoded on demand. Each read of
 * playlistContents parses the string again and yields a default PlaylistContents on a null result
 * or on any exception.
 */
package prirelor.quasi.tv.data.database.entity

import g8.AppUtils
import prirelor.quasi.tv.data.model.PlaylistContents
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PlaylistEntity(
  val id: String,
  val title: String,
  val updatedAt: Long,
  val contents: String
) {

  val playlistContents: PlaylistContents
    /**
     * Get and deserialize the contents of this playlist.
     */
    get() {
      return try {
        AppUtils.serializerFor(PlaylistContents::class.java).fromJson(contents)
          ?: PlaylistContents()
      } catch (e: Exception) {
        PlaylistContents()
      }
    }

}
