/*
 * Runs a one-argument function chosen by an integer tag. Tag 1 installs a captured suspend handler
 * on a Ktor route. Tag 2 loads one random episode for a captured show id from a SQLite connection.
 * Any other tag registers a captured export server's list, start and stop handlers on a route. The
 * type expected for the captured value and for the argument depends on the tag, so a mismatched
 * pair fails with a ClassCastException on invoke.
 */
package app.settings

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection

import app.channel.export.ExportChannelServer
import app.channel.export.ChannelAddressHandler
import app.channel.export.ChannelDeleteHandler
import app.channel.export.ChannelListHandler2
import prirelor.quasi.tv.data.database.entity.EpisodeEntity
import io.ktor.server.routing.RoutingContext
import io.ktor.server.routing.Route
import io.ktor.server.routing.get

/**
 * Function object whose body is picked by [id]; [captured] is the value that body works on.
 */
class RoutingLambda2(val captured: Any?, val id: Int) : (Any?) -> Any? {

    override fun invoke(arg: Any?): Any? {
        return when (id) {
            // Returns whatever Route.handle returns, and the captured value must be a suspend
            // block with a RoutingContext receiver.
            1 -> {
                @Suppress("UNCHECKED_CAST")
                (arg as Route).handle(captured as suspend RoutingContext.() -> Unit)
            }
            2 -> {
                val showId = captured as String
                val connection = arg as SQLiteConnection
                // Ordering by RANDOM() with LIMIT 1 picks one episode at random among those with
                // the given showId.
                val statement = connection.prepare("SELECT * FROM episode where showId = ? order by RANDOM() LIMIT 1")
                try {
                    // SQLite parameters are 1-based, so index 1 binds the single placeholder.
                    statement.bindText(1, showId)
                    // Every column is looked up before the first step, so a missing column throws
                    // before any row is read.
                    val idIndex = getColumnIndexOrThrow(statement, "id")
                    val showIndex = getColumnIndexOrThrow(statement, "show")
                    val titleIndex = getColumnIndexOrThrow(statement, "title")
                    val urlIndex = getColumnIndexOrThrow(statement, "url")
                    val thumbIndex = getColumnIndexOrThrow(statement, "thumb")
                    val seasonNumberIndex = getColumnIndexOrThrow(statement, "seasonNumber")
                    val episodeNumberIndex = getColumnIndexOrThrow(statement, "episodeNumber")
                    val durationIndex = getColumnIndexOrThrow(statement, "duration")
                    val showIdIndex = getColumnIndexOrThrow(statement, "showId")
                    val movieIdIndex = getColumnIndexOrThrow(statement, "movieId")
                    val audioSupportedIndex = getColumnIndexOrThrow(statement, "audioSupported")
                    val videoSupportedIndex = getColumnIndexOrThrow(statement, "videoSupported")
                    val audioFormatsIndex = getColumnIndexOrThrow(statement, "audioFormats")
                    // Only the first row is read, and when no episode matches, the result is null
                    // instead.
                    if (statement.step()) {
                        // showId and movieId are the only columns checked for null, and the two
                        // supported flags are stored as integers, so any nonzero value such as 2
                        // reads as true and 0 as false.
                        EpisodeEntity(
                            statement.getText(idIndex),
                            statement.getText(showIndex),
                            statement.getText(titleIndex),
                            statement.getText(urlIndex),
                            statement.getText(thumbIndex),
                            statement.getLong(seasonNumberIndex),
                            statement.getLong(episodeNumberIndex),
                            statement.getLong(durationIndex),
                            if (statement.isNull(showIdIndex)) null else statement.getText(showIdIndex),
                            if (statement.isNull(movieIdIndex)) null else statement.getText(movieIdIndex),
                            statement.getLong(audioSupportedIndex).toInt() != 0,
                            statement.getLong(videoSupportedIndex).toInt() != 0,
                            statement.getText(audioFormatsIndex),
                        )
                    } else {
                        null
                    }
                } finally {
                    // Closing in finally releases the statement even when a lookup or read throws.
                    statement.close()
                }
            }
            else -> {
                val server = captured as ExportChannelServer
                val route = arg as Route
                // The list handler answers GET on the route's own path, and /start and /stop
                // answer GET below it.
                route.get(ChannelListHandler2(server))
                route.get("/start", ChannelAddressHandler(server))
                route.get("/stop", ChannelDeleteHandler(server))
                // Unit is returned so this branch yields a value like the other two.
                Unit
            }
        }
    }
}
