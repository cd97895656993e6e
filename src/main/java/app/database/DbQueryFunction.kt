/*
 * Adapts several unrelated callbacks to one Function1 type, with variant picking the branch and
 * fixing how arg and the invoke argument are cast, so a caller must pair them; a mismatched pair
 * throws ClassCastException. Variant 0 looks up workspec ids for a name given as arg. Variant 1
 * forwards both values to TLSClientHandshake.g. Variant 2 hands a list to a ChannelsPresenter. Any
 * other variant loads scheduled episodes that end at or after a given Date; both query branches
 * close their statement in finally.
 */
package app.database

import androidx.sqlite.SQLiteConnection
import app.converters.TimestampConverter
import prirelor.quasi.tv.data.model.Episode
import prirelor.quasi.tv.ui.channels.ChannelsPresenter
import io.ktor.network.tls.TLSClientHandshake
import java.util.Date

// Runs one of several callbacks, chosen by variant, on the given argument.
class DbQueryFunction(
    val arg: Any,
    val variant: Int
) : Function1<Any?, Any?> {

    /**
     * Only 0, 1 and 2 have their own branches, so any other variant, such as 7 or -1, runs the
     * scheduled-episode query.
     */
    override fun invoke(connection: Any?): Any? = when (variant) {
        0 -> {
            val conn = connection as SQLiteConnection
            // Returns ids whose row is linked through workname to the bound name and whose state
            // is not among the listed values.
            val stmts = conn.prepare("SELECT id FROM workspec WHERE state NOT IN (2, 3, 5) AND id IN (SELECT work_spec_id FROM workname WHERE name=?)")
            try {
                val result = mutableListOf<String>()
                stmts.bindText(1, arg as String)
                // step() is true once per result row, so a name with no matches returns an empty
                // list.
                while (stmts.step()) {
                    val item = stmts.getText(0)
                    result.add(item)
                }
                result
            } finally {
                stmts.close()
            }
        }
        1 -> TLSClientHandshake.g(arg as oe.n_2, connection as oe.l_2)
        2 -> {
            val interactor = arg as ChannelsPresenter
            // The cast to List<*> does not check element types; the presenter gets the list as
            // passed.
            val lst = connection as List<*>
            interactor.showChannels(lst)
            Unit
        }
        else -> run {
            val today = arg as Date
            val conn = connection as SQLiteConnection
            // The inner joins drop schedule rows whose episode or channel row is missing, and rows
            // come back ordered by start date.
            val stmt = conn.prepare("SELECT ep.id as id, ep.show as show, ep.title as title, ep.url as url, ep.thumb as thumb, \n                    ep.seasonNumber as seasonNumber, ep.episodeNumber as episodeNumber, ep.duration as duration, \n                    ep.audioSupported as audioSupported, ep.videoSupported as videoSupported, ep.audioFormats as audioFormats,                    \n                    ch.name as channelName, ch.id as channelId, ch.custom as custom, sch.startDate as startDate,\n                    sch.endDate as endDate, ep.movieId as movieId, sch.id as scheduleId\n                    FROM scheduled_episodes as sch \n                    INNER JOIN episode as ep ON ep.id = sch.episodeId \n                    INNER JOIN channel as ch on sch.channelId = ch.id\n                    WHERE ch.hidden = 0 AND endDate >= ?\n                    order by sch.startDate")
            try {
                val result = mutableListOf<Episode>()
                val tmpToday = TimestampConverter.toTimestamp(today)
                // If the converter yields null, NULL is bound, and since endDate >= NULL is never
                // true in SQL, the list comes back empty.
                if (tmpToday == null) {
                    stmt.bindNull(1)
                } else {
                    stmt.bindLong(1, tmpToday)
                }
                while (stmt.step()) {
                    val tmpId = stmt.getText(0)
                    val tmpShow = stmt.getText(1)
                    val tmpTitle = stmt.getText(2)
                    val tmpUrl = stmt.getText(3)
                    val tmpThumb = stmt.getText(4)
                    // Column indexes must follow the SELECT order; adding or moving a column
                    // shifts every later index.
                    val tmpSeasonNumber = stmt.getLong(5)
                    val tmpEpisodeNumber = stmt.getLong(6)
                    val tmpDuration = stmt.getLong(7)
                    val tmpAudioSupported = stmt.getLong(8)
                    val tmpVideoSupported = stmt.getLong(9)
                    val tmpAudioFormats = stmt.getText(10)
                    // Flag columns become Boolean by comparing with zero, so a stored 2 reads as
                    // true and 0 as false.
                    val item = Episode(
                        tmpId, tmpShow, tmpTitle, tmpUrl,
                        tmpThumb, tmpSeasonNumber, tmpEpisodeNumber,
                        tmpDuration, tmpAudioSupported.toInt() != 0,
                        tmpVideoSupported.toInt() != 0,
                        tmpAudioFormats
                    )
                    item.channelName = stmt.getText(11)
                    val tmpChannelId = stmt.getLong(12)
                    item.channelId = tmpChannelId
                    val tmpCustom = stmt.getLong(13)
                    item.custom = tmpCustom.toInt() != 0
                    // The isNull check turns a NULL date column into null rather than a number
                    // before conversion.
                    val _tmpStartDate = if (stmt.isNull(14)) null else stmt.getLong(14)
                    item.startDate = TimestampConverter.fromTimestamp(_tmpStartDate)
                    val _tmpEndDate = if (stmt.isNull(15)) null else stmt.getLong(15)
                    item.endDate = TimestampConverter.fromTimestamp(_tmpEndDate)
                    // movieId is nullable, so NULL leaves it null instead of reading text.
                    if (stmt.isNull(16)) {
                        item.movieId = null
                    } else {
                        item.movieId = stmt.getText(16)
                    }
                    val tmpScheduleId = stmt.getLong(17)
                    item.scheduleId = tmpScheduleId
                    result.add(item)
                }
                result
            } finally {
                stmt.close()
            }
        }
    }
}
