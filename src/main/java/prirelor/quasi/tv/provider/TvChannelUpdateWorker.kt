/*
 * Background job that reads the scheduled episodes from the database and passes them to
 * ChannelUpdater to refresh the TV channels. Any error is only logged, and the work always reports
 * success, so WorkManager does not retry it.
 */
package prirelor.quasi.tv.provider

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import prirelor.quasi.tv.data.database.QuasiDatabase
import logging.Logger
import app.channels.ScheduleRepository

class TvChannelUpdateWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    val database = QuasiDatabase.getInstance(context)

    override suspend fun doWork(): Result {
        try {
            ScheduleRepository(database.getScheduledEpisodeDao()).getSchedule().let { episodes ->
                ChannelUpdater.getInstance(applicationContext).updateChannels(episodes)
            }
        } catch (e: Throwable) {
            Logger.error("safeRun %s", e, e.message)
        }

        return Result.success()
    }

}
