/*
 * Packs several one-argument callbacks into one class selected by value. Branches 0 to 3 cast the
 * argument and return a library helper's result. Branch 4 is a schema migration that adds movie
 * support on a SupportSQLiteDatabase. Any other value empties the show_status table through a
 * SQLiteConnection, so callers must pass the type their value expects or the cast fails.
 */
package app.config

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.db.SupportSQLiteDatabase
import io.ktor.client.plugins.HttpRedirectKt
import io.ktor.client.plugins.api.ClientPluginBuilder
import io.ktor.client.plugins.websocket.BuildersKt
import io.ktor.client.request.BuildersJvmKt
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.network.sockets.SocketOptions
import io.ktor.network.sockets.TcpSocketBuilder

/** Shared function object; [value] selects which callback runs. */
class MigrationFunction(val value: Int) : (Any?) -> Any? {

  override fun invoke(o: Any?): Any? {
    return when (value) {
      0 -> BuildersJvmKt.g(o as HttpRequestBuilder)
      1 -> HttpRedirectKt.a(o as ClientPluginBuilder<*>)
      2 -> BuildersKt.d(o as HttpRequestBuilder)
      3 -> TcpSocketBuilder.c(o as SocketOptions.TCPClientSocketOptions)
      4 -> {
        // Rebuilds the episode table with a movie reference and adds the movie tables.
        val database = o as SupportSQLiteDatabase
        // The episode table is renamed and rebuilt so it can gain the movieId column and foreign
        // key. The old index of the same name is dropped before it is recreated.
        database.execSQL("ALTER TABLE episode RENAME TO temp_episode")
        database.execSQL("CREATE TABLE IF NOT EXISTS `episode` (`id` TEXT NOT NULL, `show` TEXT NOT NULL, `title` TEXT NOT NULL, `url` TEXT NOT NULL, `thumb` TEXT NOT NULL, `seasonNumber` INTEGER NOT NULL, `episodeNumber` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `showId` TEXT, `movieId` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`showId`) REFERENCES `show`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`movieId`) REFERENCES `movie`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
        database.execSQL("DROP INDEX IF EXISTS index_episode_showId")
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_episode_showId` ON `episode` (`showId`)")
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_episode_movieId` ON `episode` (`movieId`)")
        // movieId is left out of the column list, so every copied episode has a NULL movieId,
        // which needs no matching row in the movie table created further down.
        database.execSQL("INSERT INTO episode (id, show, title, url, thumb, seasonNumber, episodeNumber, duration, showId) select id, show, title, url, thumb, seasonNumber, episodeNumber, duration, showId from temp_episode")
        // The temporary table is dropped only after its rows are copied.
        database.execSQL("DROP TABLE temp_episode")
        database.execSQL("CREATE TABLE IF NOT EXISTS `movie` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `key` TEXT NOT NULL, `year` INTEGER NOT NULL, `contentRating` TEXT NOT NULL, `thumb` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // Deleting a genre or a movie cascades to its relation rows.
        database.execSQL("CREATE TABLE IF NOT EXISTS `genre_movie_relation` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `genreId` INTEGER NOT NULL, `movieId` TEXT NOT NULL, FOREIGN KEY(`genreId`) REFERENCES `genre`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`movieId`) REFERENCES `movie`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_genre_movie_relation_genreId` ON `genre_movie_relation` (`genreId`)")
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_genre_movie_relation_movieId` ON `genre_movie_relation` (`movieId`)")
        // movie_status refers to channels only through an indexed column, with no foreign key.
        database.execSQL("CREATE TABLE IF NOT EXISTS `movie_status` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `channelId` INTEGER NOT NULL, `movieId` TEXT NOT NULL, `lastScheduled` INTEGER NOT NULL)")
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_movie_status_channelId` ON `movie_status` (`channelId`)")
        Unit
      }
      else -> {
        val connection = o as SQLiteConnection
        val statement = connection.prepare("DELETE FROM show_status")
        try {
          // A single step runs the DELETE, and finally closes the statement even if it fails.
          statement.step()
        } finally {
          statement.close()
        }
        Unit
      }
    }
  }
}
