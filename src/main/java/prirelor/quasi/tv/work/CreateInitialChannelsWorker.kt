/*
 * Worker that creates starting channels. It always runs CreateInitialChannelsTask, and it also
 * runs the movie channel task when AppSettings.schedulerIncludeMovies is true. It reports success
 * no matter what the tasks did.
 */
package prirelor.quasi.tv.work

import timber.log.Timber

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.data.tasks.CreateInitialChannelsTask
import app.data.tasks.CreateInitialMovieChannelsTask
import prirelor.quasi.tv.data.database.QuasiDatabase
import app.settings2.AppSettings
import app.database2.safeRun

class CreateInitialChannelsWorker(
    context: Context,
    params: WorkerParameters
) : Worker(context, params) {

    val database = QuasiDatabase.getInstance(context)

    override fun doWork(): Result {
        Timber.d("Creating initial channels from studios")
        database.safeRun(CreateInitialChannelsTask(0, database, this))
        // The setting is read when the work runs, not when it is enqueued.
        if (AppSettings.schedulerIncludeMovies) {
            Timber.d("Creating initial movie channels from genres")
            database.safeRun(CreateInitialMovieChannelsTask(database, this))
        }

        return Result.success()
    }
}
