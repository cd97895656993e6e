/*
 * Background job that finds the scheduled episode on the last played channel and passes it to
 * ChannelUpdater to refresh Watch Next. Errors are logged, and success is still reported.
 */
package prirelor.quasi.tv.provider

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import prirelor.quasi.tv.data.database.QuasiDatabase
import logging.Logger
import prefs.SettingsHolder
import app.channels.ScheduleRepository
import session.CurrentSession

class WatchNextUpdateWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    val database = QuasiDatabase.getInstance(context)

    override suspend fun doWork(): Result {
        // first throws when no episode matches, for example when no channel id was stored and the
        // default -1 is used; the catch below logs that case.
        try {
            ScheduleRepository(database.getScheduledEpisodeDao()).getSchedule()
                .first { episode ->
                    // The last played channel is stored under a key with the session suffix, if any
                    episode.channelId == SettingsHolder.settings.getLong(
                        CurrentSession.keySuffix()?.let { "player_lastChannelId_$it)" } ?: "player_lastChannelId",
                        -1L
                    )
                }.let { episode -> ChannelUpdater.getInstance(applicationContext).updateWatchNext(episode) }
        } catch (e: Throwable) {
            Logger.error("safeRun %s", e, e.message)
        }

        return Result.success()
    }

}
