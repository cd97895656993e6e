package app.database

import android.text.SpannedString
import prirelor.quasi.tv.data.database.entity.ChannelEntity
import prirelor.quasi.tv.data.model.Episode
import prirelor.quasi.tv.ui.guide.CaseInsensitiveComparator
import io.ktor.client.utils.HeadersKt
import io.ktor.http.HeadersBuilder
import io.ktor.server.application.ApplicationPluginKt
import io.ktor.server.http.content.StaticContentConfig
import listing.ChannelHeader
import app.settings2.AppSettings
import java.util.TreeMap

/**
 * Mode 0 counts workspec rows, 4 builds guide data from episodes, 5 reads custom channels, any
 * mode above 5 clears profile_channel_relation, and 1 to 3 forward to library calls.
 */
class AppDataQuery(@JvmField val mode: Int) : (Any?) -> Any? {
   override fun invoke(p1: Any?): Any? = when (mode) {
      0 -> run {
         val _connection = p1 as h4.a_2
         // Rows in states 2, 3 and 5 are not counted, and neither are rows with empty
         // content_uri_triggers.
         val _stmt = _connection.F0("Select COUNT(*) FROM workspec WHERE LENGTH(content_uri_triggers)<>0 AND state NOT IN (2, 3, 5)")
         try {
            val _result = if (_stmt.C0()) {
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
      1 -> HeadersKt.a(p1 as HeadersBuilder)
      2 -> ApplicationPluginKt.b(p1)
      3 -> StaticContentConfig.b(p1)
      4 -> run {
         val schedule = p1 as List<Episode>
         val headers = mutableListOf<ChannelHeader>()
         val totalEpisodes = schedule.size
         val isSyncActive = AppSettings.isSyncActive()
         val byChannel = schedule.groupBy { it.channelName }
         // Channels come out in case-insensitive name order, and the restricted-channel cutoff
         // below follows this order.
         val sortedChannels = TreeMap<String, List<Episode>>(CaseInsensitiveComparator<String>())
         sortedChannels.putAll(byChannel)
         // Counts restricted channels seen so far, including the one being checked. The eleventh
         // restricted channel is the first one dropped.
         var restrictedChannels = 0
         // Each channel takes its id from its first episode, or -1 if it has no episode.
         val programs = sortedChannels.entries.mapNotNull { (key, value) ->
            val channelId = (value.firstOrNull()?.channelId ?: -1L).toString()
            if (value.firstOrNull()?.restricted ?: false) {
               restrictedChannels++
            }
            // Without isSyncActive, channels past the tenth restricted one are left out
            if (!isSyncActive && restrictedChannels > 10) {
               // A dropped channel gets neither a header nor a program list, so headers and
               // programs stay in step.
               null
            } else {
               headers.add(ChannelHeader(channelId, SpannedString(key)))
               Pair(channelId, value.map { episode ->
                  val startTime = yf.d_2.c0(episode.startDate.time)
                  val endTime = yf.d_2.c0(episode.endDate.time)
                  // Movies are titled by their own title, other episodes by their show name.
                  val title = if (episode.hasMovieId()) episode.title else episode.show
                  h6.b_2(episode.scheduleId, startTime.g0(), endTime.g0(), h6.b_2.a_2(startTime.g0(), endTime.g0()), true, title, episode)
               })
            }
         }
         // totalEpisodes counts every episode, including those of dropped channels. If two
         // channels share an id, toMap keeps the later list.
         Triple(headers, programs.toMap(), totalEpisodes)
      }
      5 -> run {
         val _connection = p1 as h4.a_2
         val _stmt = _connection.F0("SELECT * FROM channel WHERE custom > 0")
         try {
            val _columnIndexOfName = e4.i.e(_stmt, "name")
            val _columnIndexOfRules = e4.i.e(_stmt, "rules")
            val _columnIndexOfCustom = e4.i.e(_stmt, "custom")
            val _columnIndexOfHidden = e4.i.e(_stmt, "hidden")
            val _columnIndexOfOwnerId = e4.i.e(_stmt, "ownerId")
            val _columnIndexOfId = e4.i.e(_stmt, "id")
            val _result = mutableListOf<ChannelEntity>()
            while (_stmt.C0()) {
               val _item: ChannelEntity
               val _tmpName: String
               _tmpName = _stmt.d0(_columnIndexOfName)
               val _tmpRules: String
               _tmpRules = _stmt.d0(_columnIndexOfRules)
               val _tmpCustom: Boolean
               val _tmp: Int
               // custom and hidden are stored as integers, and any nonzero value reads as true.
               _tmp = _stmt.getLong(_columnIndexOfCustom).toInt()
               _tmpCustom = _tmp != 0
               val _tmpHidden: Boolean
               val _tmp_1: Int
               _tmp_1 = _stmt.getLong(_columnIndexOfHidden).toInt()
               _tmpHidden = _tmp_1 != 0
               val _tmpOwnerId: Long?
               if (_stmt.isNull(_columnIndexOfOwnerId)) {
                  _tmpOwnerId = null
               } else {
                  _tmpOwnerId = _stmt.getLong(_columnIndexOfOwnerId)
               }
               // ownerId stays null when the column is null. The id is set after construction
               // rather than passed in.
               _item = ChannelEntity(_tmpName,_tmpRules,_tmpCustom,_tmpHidden,_tmpOwnerId)
               val _tmpId: Long
               _tmpId = _stmt.getLong(_columnIndexOfId)
               _item.setId(_tmpId)
               _result.add(_item)
            }
            _result
         } finally {
            _stmt.close()
         }
      }
      else -> run {
         val _connection = p1 as h4.a_2
         val _stmt = _connection.F0("DELETE FROM profile_channel_relation")
         try {
            _stmt.C0()
         } finally {
            _stmt.close()
         }
         Unit
      }
   }
}
