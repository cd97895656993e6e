/*
 * Holds two connection callbacks chosen by case number. Case 0 stores the Long value as a work
 * spec's last enqueue time. Any other case finds the episode scheduled on channel value at the
 * captured date.
 */
package app.database

import androidx.sqlite.SQLiteConnection
import app.converters.TimestampConverter
import prirelor.quasi.tv.data.model.Episode
import java.util.Date

class ScheduleBlock(private val captured: Any?, private val value: Long, private val caseId: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = when (caseId) {
        0 -> { val workSpecId = captured as String
            p1 as SQLiteConnection
            val statement = p1.prepare("UPDATE workspec SET last_enqueue_time=? WHERE id=?")
            try {
                statement.bindLong(1, value)
                statement.bindText(2, workSpecId)
                statement.step()
            } finally {
                statement.close()
            }
            Unit
        }
        else -> { val date = captured as Date
            p1 as SQLiteConnection
            // The inner joins keep only schedule entries whose episode and channel rows exist. The
            // condition startDate <= date < endDate picks the slot covering the date, so a slot
            // ending exactly at the date is excluded.
            val exec = p1.prepare(
        """SELECT ep.id as id, ep.show as show, ep.title as title, ep.url as url, ep.thumb as thumb, 
                    ep.seasonNumber as seasonNumber, ep.episodeNumber as episodeNumber, ep.duration as duration, 
                    ep.audioSupported as audioSupported, ep.videoSupported as videoSupported, ep.audioFormats as audioFormats,
                    ch.name as channelName, ch.id as channelId, ch.custom as custom, sch.startDate as startDate, 
                    sch.endDate as endDate, ep.movieId as movieId, sch.id as scheduleId
                    FROM scheduled_episodes as sch 
                    INNER JOIN episode as ep ON ep.id = sch.episodeId 
                    INNER JOIN channel as ch on sch.channelId = ch.id 
                    WHERE channelId = ? AND startDate <= ? AND endDate > ?
                    order by sch.startDate""")
            try { exec.bindLong(1, value)
                // The same date is converted twice and bound as both the start and end bounds. A
                // null conversion binds NULL, which makes both comparisons unknown, so no row is
                // returned.
                val tmpEndDate: Long? = TimestampConverter.dateToTimestamp(date)
                if (tmpEndDate == null) { exec.bindNull(2) } else { exec.bindLong(2, tmpEndDate) }
                val tmpEndDate_1: Long? = TimestampConverter.dateToTimestamp(date)
                if (tmpEndDate_1 == null) { exec.bindNull(3) } else { exec.bindLong(3, tmpEndDate_1) }
                // Only the first row, the earliest start, is used; any later overlapping slots are
                // ignored, and no row gives null.
                if (exec.step()) {
                    Episode(exec.getText(0), exec.getText(1), exec.getText(2), exec.getText(3),
                        exec.getText(4), exec.getLong(5), exec.getLong(6),
                        exec.getLong(7), exec.getLong(8).toInt() != 0, exec.getLong(9).toInt() != 0,
                        exec.getText(10)).apply {
                        // Integer columns 8, 9 and 13 become booleans, with nonzero meaning true;
                        // the nullable timestamps and movieId are checked with isNull before they
                        // are read.
                        this.channelName = exec.getText(11); this.channelId = exec.getLong(12); this.custom = exec.getLong(13).toInt() != 0
                        this.startDate = TimestampConverter.fromTimestamp(if (exec.isNull(14)) null else exec.getLong(14)); this.endDate =
                            TimestampConverter.fromTimestamp(if (exec.isNull(15)) null else exec.getLong(15))
                        this.movieId = if (exec.isNull(16)) null else exec.getText(16)
                        this.scheduleId = exec.getLong(17) }
                } else { null }
            } finally { exec.close() } }
    }
}
