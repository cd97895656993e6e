/*
 * Runs one of several jobs on its argument, and the integer mode given at construction picks
 * which: a count of workspec rows, a grouping of an episode schedule into channel headers and
 * program lists, a read of the custom channels, or a delete of every profile_channel_relation row.
 * The database modes cast the argument to SQLiteConnection and prepare a single statement. They
 * close that statement in a finally block, so it is released even when reading a row throws. The
 * caller must pass the argument type the mode expects, or the cast throws ClassCastException.
 */
package app.database

import android.text.SpannedString
import prirelor.quasi.tv.data.database.entity.ChannelEntity
import prirelor.quasi.tv.data.model.Episode
import prirelor.quasi.tv.ui.guide.CaseInsensitiveComparator
import androidx.sqlite.SQLiteConnection
import androidx.room.util.getColumnIndexOrThrow
import java.time.Instant
import listing.ChannelHeader
import app.settings2.AppSettings
import java.util.TreeMap

class AppDataQuery(@JvmField val mode: Int) : (Any?) -> Any? {
   override fun invoke(p1: Any?): Any? = when (mode) {
      0 -> run {
         val _connection = p1 as SQLiteConnection
         // LENGTH of a NULL column is NULL, and NULL<>0 is not true, so rows whose
         // content_uri_triggers is NULL are left out of the count along with rows whose triggers
         // are empty.
         val _stmt = _connection.prepare("Select COUNT(*) FROM workspec WHERE LENGTH(content_uri_triggers)<>0 AND state NOT IN (2, 3, 5)")
         try {
            // COUNT(*) always yields one row, so the 0 branch only guards an empty step; the long
            // count is narrowed to Int.
            val _result = if (_stmt.step()) {
               val _tmp: Int
               _tmp = _stmt.getLong(0).toInt()
               _tmp
            } else {
               0
            }
            _result
         } finally {
            _stmt.close()
         }
      }
      // Kinds 1 to 3 called shrunk Ktor lambda bodies (HeadersKt.a, ApplicationPluginKt.b, StaticContentConfig.b) that the
      // real library has under no name; nothing in the app uses these kinds, so they give Unit.
      1, 2, 3 -> Unit
      4 -> run {
         val schedule = p1 as List<Episode>
         val headers = mutableListOf<ChannelHeader>()
         val totalEpisodes = schedule.size
         val isSyncActive = AppSettings.isSyncActive()
         // groupBy keeps episodes in their input order inside each channel's list.
         val byChannel = schedule.groupBy { it.channelName }
         // Channel groups are re-keyed by CaseInsensitiveComparator, so names the comparator
         // treats as equal collapse into one entry, and the group copied last replaces the earlier
         // one.
         val sortedChannels = TreeMap<String, List<Episode>>(CaseInsensitiveComparator<String>())
         sortedChannels.putAll(byChannel)
         // The counter goes up once per channel whose first episode is restricted and never goes
         // down. With sync off, the 11th restricted channel and every later channel are dropped,
         // whether or not those later channels are restricted.
         var restrictedChannels = 0
         // Channels turned into null here are removed from programs, and they also get no header.
         val programs = sortedChannels.entries.mapNotNull { (key, value) ->
            val channelId = (value.firstOrNull()?.channelId ?: -1L).toString()
            if (value.firstOrNull()?.restricted ?: false) {
               restrictedChannels++
            }
            // Without isSyncActive, channels past the tenth restricted one are left out
            if (!isSyncActive && restrictedChannels > 10) {
               null
            } else {
               // Headers are added only for kept channels and in sorted-name order, so they line
               // up with the order of programs.
               headers.add(ChannelHeader(channelId, SpannedString(key)))
               Pair(channelId, value.map { episode ->
                  val startTime = Instant.ofEpochMilli(episode.startDate.time)
                  // Going through Instant and back with toEpochMilli gives the same millisecond
                  // values as startDate.time and endDate.time.
                  val endTime = Instant.ofEpochMilli(episode.endDate.time)
                  // Episodes with a movie id use their own title, and all others use the show
                  // name.
                  val title = if (episode.hasMovieId()) episode.title else episode.show
                  h6.b_2(episode.scheduleId, startTime.toEpochMilli(), endTime.toEpochMilli(), h6.b_2.a_2(startTime.toEpochMilli(), endTime.toEpochMilli()), true, title, episode)
               })
            }
         }
         // The count is taken from the whole input list, including channels dropped by the limit.
         // If two kept channels share an id, toMap keeps the later one.
         Triple(headers, programs.toMap(), totalEpisodes)
      }
      5 -> run {
         val _connection = p1 as SQLiteConnection
         // Column indexes are looked up once by name before the loop, and a missing column throws
         // before any row is read.
         val _stmt = _connection.prepare("SELECT * FROM channel WHERE custom > 0")
         try {
            val _columnIndexOfName = getColumnIndexOrThrow(_stmt, "name")
            val _columnIndexOfRules = getColumnIndexOrThrow(_stmt, "rules")
            val _columnIndexOfCustom = getColumnIndexOrThrow(_stmt, "custom")
            val _columnIndexOfHidden = getColumnIndexOrThrow(_stmt, "hidden")
            val _columnIndexOfOwnerId = getColumnIndexOrThrow(_stmt, "ownerId")
            val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
            val _result = mutableListOf<ChannelEntity>()
            while (_stmt.step()) {
               val _item: ChannelEntity
               val _tmpName: String
               _tmpName = _stmt.getText(_columnIndexOfName)
               val _tmpRules: String
               _tmpRules = _stmt.getText(_columnIndexOfRules)
               val _tmpCustom: Boolean
               val _tmp: Int
               // custom and hidden are stored as integers, and any nonzero value reads as true.
               _tmp = _stmt.getLong(_columnIndexOfCustom).toInt()
               _tmpCustom = _tmp != 0
               val _tmpHidden: Boolean
               val _tmp_1: Int
               _tmp_1 = _stmt.getLong(_columnIndexOfHidden).toInt()
               _tmpHidden = _tmp_1 != 0
               // ownerId is checked for NULL first, so a NULL column becomes null rather than a
               // number.
               val _tmpOwnerId: Long?
               if (_stmt.isNull(_columnIndexOfOwnerId)) {
                  _tmpOwnerId = null
               } else {
                  _tmpOwnerId = _stmt.getLong(_columnIndexOfOwnerId)
               }
               _item = ChannelEntity(_tmpName,_tmpRules,_tmpCustom,_tmpHidden,_tmpOwnerId)
               val _tmpId: Long
               _tmpId = _stmt.getLong(_columnIndexOfId)
               // id is not a constructor argument, so it is assigned after the entity is built.
               _item.id = _tmpId
               _result.add(_item)
            }
            _result
         } finally {
            _stmt.close()
         }
      }
      else -> run {
         val _connection = p1 as SQLiteConnection
         // A single step runs the unconditional delete, and the mode returns Unit.
         val _stmt = _connection.prepare("DELETE FROM profile_channel_relation")
         try {
            _stmt.step()
         } finally {
            _stmt.close()
         }
         Unit
      }
   }
}
