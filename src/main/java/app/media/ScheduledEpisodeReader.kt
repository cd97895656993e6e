package app.media

import app.converters.TimestampConverter
import androidx.room.util.getColumnIndexOrThrow
import prirelor.quasi.tv.data.database.entity.ScheduledEpisodeEntity
import prirelor.quasi.tv.data.model.emby.EmbyMediaStream
import io.ktor.client.plugins.sse.y
import io.ktor.client.plugins.websocket.h
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.j
import io.ktor.http.b
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import androidx.sqlite.SQLiteConnection

// Runs one of several small functions, chosen by [kind].
class ScheduledEpisodeReader(@JvmField val kind: Int) : (Any?) -> Any? {

    /**
     * Each kind casts input to the type its function expects, so an input of any other type throws
     * ClassCastException.
     */
    override fun invoke(input: Any?): Any? = when (kind) {
        0 -> {
            val stream = input as EmbyMediaStream
            // The codec name is lower-cased in the default locale, then stripped of surrounding
            // whitespace.
            stream.codec.lowercase(Locale.getDefault()).trim()
        }
        1 -> j(input as HttpRequestBuilder)
        2 -> y(input as HttpRequestBuilder)
        3 -> h(input as HttpRequestBuilder)
        4 -> b(input as MatchResult)
        else -> {
            val connection = input as SQLiteConnection
            // Any kind other than 0 to 4 reads every scheduled episode row. The statement is
            // closed in finally even when a column lookup or read throws.
            val statement = connection.prepare("SELECT * FROM scheduled_episodes")
            try {
                // Columns are looked up by name once, before stepping, so a missing column fails
                // before any row is read.
                val channelIdIndex = getColumnIndexOrThrow(statement, "channelId")
                val episodeIdIndex = getColumnIndexOrThrow(statement, "episodeId")
                val startDateIndex = getColumnIndexOrThrow(statement, "startDate")
                val endDateIndex = getColumnIndexOrThrow(statement, "endDate")
                val durationIndex = getColumnIndexOrThrow(statement, "duration")
                val idIndex = getColumnIndexOrThrow(statement, "id")
                val list = ArrayList<ScheduledEpisodeEntity>()
                while (statement.step()) {
                    val channelId = statement.getLong(channelIdIndex)
                    val episodeId = statement.getText(episodeIdIndex)
                    // A NULL date reaches the converter as null rather than being read as 0.
                    val startDate: Date = TimestampConverter.fromTimestamp(
                        if (statement.isNull(startDateIndex)) null else statement.getLong(startDateIndex)
                    )
                    val endDate: Date = TimestampConverter.fromTimestamp(
                        if (statement.isNull(endDateIndex)) null else statement.getLong(endDateIndex)
                    )
                    val duration = statement.getLong(durationIndex)
                    val entity = ScheduledEpisodeEntity(channelId, episodeId, startDate, endDate, duration)
                    // id is not a constructor argument, so it is set after construction.
                    entity.id = statement.getLong(idIndex)
                    list.add(entity)
                }
                // An empty table yields an empty list.
                list
            } finally {
                statement.close()
            }
        }
    }
}
