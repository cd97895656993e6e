/*
 * Runnable whose two jobs are chosen by mode. Mode 0, set by the MediaSourceEventListener
 * constructor, forwards a downstream-format-changed event. Mode 1, set by the database
 * constructor, removes a show from a channel. It filters the show id out of the channel's rules,
 * calls removeShowFromChannel, and passes replaceForChannel the schedule ids still tied to the
 * show. It then reschedules the channel from the detailed schedule it read. The fourth constructor
 * argument is not stored.
 */
package tvbinding

import android.util.Pair
import app.actions.ChannelScheduleDialogFragment
import app.actions.AddToChannelCallback
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.MediaSourceEventListener
import logging.Logger
import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.data.database.entity.ChannelEntity
import prirelor.quasi.tv.data.model.Show

class ShowRemovalTask private constructor(
    val target: Any,
    val second: Any?,
    val third: Any?,
    val mode: Int,
) : Runnable {
    constructor(listener: MediaSourceEventListener, pair: Pair<*, *>, loadData: MediaLoadData) :
            this(listener, pair, loadData, 0)
    /**
     * The fragment argument is dropped, and mode is fixed to 1.
     */
    constructor(database: QuasiDatabase, channel: ChannelEntity, show: Show, fragment: AddToChannelCallback) :
            this(database, channel, show, 1)
    override fun run() {
        when (mode) {
            1 -> {
                val db = target as QuasiDatabase
                val channelEntity = second as ChannelEntity
                val show = third as Show

                val channelDao = db.getChannelDao();

                // Remove from channel rules
                channelDao.getChannelById(channelEntity.id)?.let { removeChannelEntity ->
                    val channelRules = removeChannelEntity.channelRules

                    // The size is taken before filtering so rules are saved only when showIds
                    // shrank; for example, showIds [3, 5, 7] without 5 goes from 3 to 2 and is
                    // written. A show found only in order is not written back.
                    val startSize = channelRules.showIds.size
                    channelRules.showIds = channelRules.showIds.filter { it != show.id }
                    channelRules.order = channelRules.order.filter { it != show.id }
                    if (startSize != channelRules.showIds.size) {
                        removeChannelEntity.rules = channelRules.toJson2()
                        Logger.d("Removing showId " + show.id + " from channelId " + channelEntity.id)
                        channelDao.update(arrayOf(removeChannelEntity))
                    }
                }

                // Remove from the schedule
                db.getScheduledEpisodeDao().removeShowFromChannel(channelEntity.id, show.id)

                // Read after removeShowFromChannel, so this list and the reschedule see the
                // schedule as it stands after that call.
                val entireSchedule = db.getScheduledEpisodeDao().getDetailedForChannel(channelEntity.id)

                // Keeps only entries whose showId is the removed show; their scheduleId values go
                // to replaceForChannel.
                val showSchedule = entireSchedule.filter { show.id == it.showId }

                db.getScheduledEpisodeDao().replaceForChannel(
                    channelEntity.id,
                    ArrayList(showSchedule.map { it.scheduleId }),
                )

                // Re-schedule the channel's episodes
                ChannelScheduleDialogFragment.rescheduleEpisodes(db, channelEntity, entireSchedule)
            }
            else -> {
                val listener = target as MediaSourceEventListener
                val pair = second as Pair<*, *>
                val loadData = third as MediaLoadData

                // pair.first must be an Int window index or the cast throws, while pair.second may
                // be null because the cast allows it.
                listener.onDownstreamFormatChanged(pair.first as Int, pair.second as MediaSource.MediaPeriodId?, loadData)
            }
        }
    }
}
