package app.media

import androidx.room.util.getColumnIndexOrThrow
import prirelor.quasi.tv.data.database.entity.ChannelEntity
import prirelor.quasi.tv.data.model.plex.PlexMedia
import io.ktor.client.plugins.sse.q
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.a
import io.ktor.server.http.content.f
import io.ktor.server.routing.RoutingPath
import io.ktor.server.routing.RoutingPathSegment
import java.net.URL
import java.util.ArrayList
import java.util.Locale
import androidx.sqlite.SQLiteConnection

// Runs one of several small functions, chosen by [kind].
class ChannelReader(@JvmField val kind: Int) : (Any?) -> Any? {

    /**
     * Each kind casts input to the type its function expects, so an input of any other type throws
     * ClassCastException.
     */
    override fun invoke(input: Any?): Any? = when (kind) {
        0 -> {
            val media = input as PlexMedia
            // The audio codec is lower-cased in the default locale, then stripped of surrounding
            // whitespace.
            media.audioCodec.lowercase(Locale.getDefault()).trim()
        }
        // This always gives two lowercase hex digits: 10 gives "0a", and a negative byte such as
        // -1 gives "ff".
        1 -> "%02x".format(input as Byte)
        2 -> q(input as HttpRequestBuilder)
        3 -> a(input as Pair<*, *>)
        4 -> f(input as URL)
        5 -> RoutingPath.a(input as RoutingPathSegment)
        else -> {
            val connection = input as SQLiteConnection
            // Only channels whose custom value is above zero are read. The statement is closed in
            // finally even when a read throws.
            val statement = connection.prepare("SELECT * FROM channel where custom > 0")
            try {
                val nameIndex = getColumnIndexOrThrow(statement, "name")
                val rulesIndex = getColumnIndexOrThrow(statement, "rules")
                val customIndex = getColumnIndexOrThrow(statement, "custom")
                val hiddenIndex = getColumnIndexOrThrow(statement, "hidden")
                val ownerIdIndex = getColumnIndexOrThrow(statement, "ownerId")
                val idIndex = getColumnIndexOrThrow(statement, "id")
                val list = ArrayList<ChannelEntity>()
                while (statement.step()) {
                    val name = statement.getText(nameIndex)
                    val rules = statement.getText(rulesIndex)
                    // Stored integers map to Boolean, with any non-zero value meaning true.
                    val custom = statement.getLong(customIndex).toInt() != 0
                    val hidden = statement.getLong(hiddenIndex).toInt() != 0
                    // A NULL ownerId stays null instead of becoming 0.
                    val ownerId = if (statement.isNull(ownerIdIndex)) null else statement.getLong(ownerIdIndex)
                    val entity = ChannelEntity(name, rules, custom, hidden, ownerId)
                    // id is not a constructor argument, so it is set after construction.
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
