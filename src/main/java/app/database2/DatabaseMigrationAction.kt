/*
 * Wraps several unrelated one-argument bodies in one callable whose kind, fixed at construction,
 * picks the body invoke runs. Kinds 1 to 4 cast the argument and hand it on. Kind 5 rebuilds the
 * episode table through a SupportSQLiteDatabase. Kind 6 and every other kind take a
 * SQLiteConnection: kind 6 deletes non-custom channels, and the rest return the profile rows. The
 * argument must have the type its kind casts to, or invoke throws ClassCastException.
 */
package app.database2

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.db.SupportSQLiteDatabase
import prirelor.quasi.tv.data.database.entity.ProfileEntity
import io.ktor.client.request.BuildersJvmKt
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.CookieDateParser
import io.ktor.network.sockets.SocketOptions
import io.ktor.network.sockets.TcpSocketBuilder
import io.ktor.server.http.content.StaticContentConfig
import io.ktor.server.http.content.StaticContentKt

/**
 * One function object shared by several one-argument lambdas; [kind] selects the body that runs.
 */
class DatabaseMigrationAction(@JvmField val kind: Int) : (Any?) -> Any? {

    override fun invoke(arg: Any?): Any? = when (kind) {
        0 -> Unit
        1 -> BuildersJvmKt.i(arg as HttpRequestBuilder)
        2 -> CookieDateParser.h(arg as Char)
        3 -> TcpSocketBuilder.b(arg as SocketOptions.AcceptorOptions)
        4 -> StaticContentKt.h(arg as StaticContentConfig<*>)
        5 -> {
            // Rebuilds the episode table with the movieId, audioSupported and videoSupported columns
            val db = arg as SupportSQLiteDatabase
            // Renaming first frees the episode name for the new schema, while the old rows stay
            // readable for the copy below.
            db.execSQL("ALTER TABLE episode RENAME TO temp_episode")
            db.execSQL("CREATE TABLE IF NOT EXISTS `episode` (`id` TEXT NOT NULL, `show` TEXT NOT NULL, `title` TEXT NOT NULL, `url` TEXT NOT NULL, `thumb` TEXT NOT NULL, `seasonNumber` INTEGER NOT NULL, `episodeNumber` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `showId` TEXT, `movieId` TEXT, `audioSupported` INTEGER NOT NULL, `videoSupported` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`showId`) REFERENCES `show`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`movieId`) REFERENCES `movie`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
            // The renamed table keeps its indexes under their old names, so without these drops
            // the CREATE INDEX IF NOT EXISTS lines would do nothing.
            db.execSQL("DROP INDEX IF EXISTS index_episode_showId")
            db.execSQL("DROP INDEX IF EXISTS index_episode_movieId")
            db.execSQL("CREATE INDEX IF NOT EXISTS `index_episode_showId` ON `episode` (`showId`)")
            db.execSQL("CREATE INDEX IF NOT EXISTS `index_episode_movieId` ON `episode` (`movieId`)")
            // Every copied row gets 1 for audioSupported and videoSupported; movieId is not
            // listed, so it is NULL in each row.
            db.execSQL("INSERT INTO episode (id, show, title, url, thumb, seasonNumber, episodeNumber, duration, showId, audioSupported, videoSupported) select id, show, title, url, thumb, seasonNumber, episodeNumber, duration, showId, 1, 1 from temp_episode")
            // Dropping the old table also drops the indexes it still carried.
            db.execSQL("DROP TABLE temp_episode")
            Unit
        }
        6 -> {
            // Deletes every channel that is not a custom one
            val connection = arg as SQLiteConnection
            val statement = connection.prepare("DELETE FROM channel where custom = 0")
            // One step runs the DELETE; closing in finally releases the statement even when step
            // throws.
            try {
                statement.step()
            } finally {
                statement.close()
            }
            Unit
        }
        else -> {
            // Reads all profiles
            val connection = arg as SQLiteConnection
            val statement = connection.prepare("SELECT * FROM profile")
            try {
                // Each lookup throws if the profile table lacks that column, before any row is
                // read.
                val nameIndex = getColumnIndexOrThrow(statement, "name")
                val permissionsIndex = getColumnIndexOrThrow(statement, "permissions")
                val imageUrlIndex = getColumnIndexOrThrow(statement, "imageUrl")
                val pinIndex = getColumnIndexOrThrow(statement, "pin")
                val idIndex = getColumnIndexOrThrow(statement, "id")
                val list = ArrayList<ProfileEntity>()
                while (statement.step()) {
                    val name = statement.getText(nameIndex)
                    val permissions = statement.getText(permissionsIndex)
                    val imageUrl = statement.getText(imageUrlIndex)
                    val pin = if (statement.isNull(pinIndex)) null else statement.getText(pinIndex)
                    val entity = ProfileEntity(name, permissions, imageUrl, pin)
                    // The id is not a constructor argument, so it is set after construction; with
                    // no rows the list comes back empty.
                    entity.id = statement.getLong(idIndex)
                    list.add(entity)
                }
                list
            } finally {
                statement.close()
            }
        }
    }
}
