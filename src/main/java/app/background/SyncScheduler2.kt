/*
 * Schedules background work through WorkManager: an hourly periodic channel-scheduler job, and
 * one-off chains of sync, channel-fixing, initial-channel-creation and channel-scheduler workers.
 * buildWorkRequests picks the chain from the episode count in QuasiDatabase. Because that is a
 * database read, enqueueUpdate and scheduleDeferred move to AppExecutors.backgroundExecutor before
 * building the list. They then pass it to enqueueChain, which links the requests so each starts
 * after the previous one. The instance builders are open so a subclass can change the requests
 * while reusing the companion's static builders.
 */
package app.background

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequest
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkRequest
import androidx.work.workDataOf
import app.settings2.AppSettings
import app.executors.AppExecutors
import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.work.ChannelSchedulerWorker
import prirelor.quasi.tv.work.CreateInitialChannelsWorker
import prirelor.quasi.tv.work.FixChannelsWorker
import prirelor.quasi.tv.work.SyncWorker
import logging.Logger
import prefs.SettingsHolder
import java.util.concurrent.TimeUnit

open class SyncScheduler2 {

    /**
     * The job is registered under a unique name with REPLACE, so calling this again cancels the
     * pending job and restarts its timing instead of adding a second job.
     */
    fun enqueueUpdateSchedule(context: Context) {

        val workManager = WorkManager.getInstance(context)

        val request = buildUpdateRequest()

        workManager.enqueueUniquePeriodicWork(
            "quasitv_updateSchedule",
            ExistingPeriodicWorkPolicy.REPLACE,
            request
        )
    }

    /**
     * Runs every 60 minutes, with the first run also 60 minutes after enqueueing. Unlike the
     * one-off scheduler requests, it carries no input data.
     */
    open fun buildUpdateRequest(): PeriodicWorkRequest {
        return PeriodicWorkRequestBuilder<ChannelSchedulerWorker>(
            60, TimeUnit.MINUTES
        )
            .setInitialDelay(60, TimeUnit.MINUTES)
            .addTag("quasitv_periodicScheduler")
            .build()
    }

    /**
     * reportStatus is true here, unlike in scheduleDeferred.
     */
    open fun enqueueUpdate(context: Context) {
        AppExecutors.backgroundExecutor.scheduleDirect {
            val initialWorkers = buildWorkRequests(context, true)
            enqueueChain(context, initialWorkers)
        }
    }

    open fun buildWorkRequests(context: Context, reportStatus: Boolean): List<WorkRequest> {

        val episodeCount = QuasiDatabase.getInstance(context).getEpisodeDao().count()

        // A count of 0 or less counts as an empty library. The chain is then sync, fix channels,
        // create initial channels, then a scheduleTime 24 scheduler: four requests in all.
        if (episodeCount <= 0) {
            return buildInitialSyncRequests(episodeCount, reportStatus) +
                    buildScheduleRequests(24, reportStatus)
        }

        val settings = SettingsHolder.settings
        // The last-played channel key is per profile when a profile is active. If nothing is
        // stored under the key, -1 is passed as the channel id.
        val lastChannelKey = if (AppSettings.getActiveProfileId() != null)
            "player_lastChannelId_${AppSettings.getActiveProfileId()})" else "player_lastChannelId"
        val lastChannelId = settings.getLong(lastChannelKey, -1L)

        // Last channel first, then one day and full schedules, then sync
        return buildChannelSchedulerRequests(lastChannelId, reportStatus, false) +
                buildScheduleRequests(1, reportStatus) +
                buildScheduleRequests(24, reportStatus) +
                buildInitialSyncRequests(episodeCount, reportStatus)
    }

    /**
     * Returns a one-element list so the result can be concatenated with the other builders' lists.
     */
    open fun buildScheduleRequests(scheduleTime: Int, reportStatus: Boolean):
            List<WorkRequest> {
        val mapped = mutableListOf<WorkRequest>()

        val scheduleRequest = OneTimeWorkRequestBuilder<ChannelSchedulerWorker>()
            .setInputData(
                workDataOf(
                    "reportStatus" to reportStatus,
                    "scheduleTime" to scheduleTime
                )
            )
            .addTag("quasitv_channelScheduler")
            .build()

        mapped.add(scheduleRequest)

        return mapped
    }

    companion object {

        /**
         * Blocks the calling thread until WorkManager has applied the cancellation. It only
         * affects requests tagged quasitv_sync, which buildSyncRequests adds.
         */
        @JvmStatic
        fun cancelSync(context: Context) {
            Logger.d("Cancelling sync")
            val workManager = WorkManager.getInstance(context)
            workManager.cancelAllWorkByTag("quasitv_sync").result.get()
            Logger.d("Sync cancelled")
        }

        fun buildSyncRequests(reportStatus: Boolean): List<OneTimeWorkRequest> {
            val mapped = mutableListOf<OneTimeWorkRequest>()

            val syncRequest = OneTimeWorkRequestBuilder<SyncWorker>()
                .setInputData(
                    workDataOf(
                        "reportStatus" to reportStatus
                    )
                )
                .addTag("quasitv_sync")
                .build()

            mapped.add(syncRequest)

            return mapped
        }

        /**
         * Always sends scheduleTime 24 for the given channel; rescheduleEntireDay reaches the
         * worker as reschedule.
         */
        fun buildChannelSchedulerRequests(channelId: Long, reportStatus: Boolean,
                                          rescheduleEntireDay: Boolean):
                List<WorkRequest> {
            val mapped = mutableListOf<WorkRequest>()

            val playRequest = OneTimeWorkRequestBuilder<ChannelSchedulerWorker>()
                .setInputData(
                    workDataOf(
                        "channelId" to channelId,
                        "reportStatus" to reportStatus,
                        "reschedule" to rescheduleEntireDay,
                        "scheduleTime" to 24
                    )
                )
                .addTag("quasitv_channelScheduler")
                .build()

            mapped.add(playRequest)

            return mapped
        }

        /**
         * Sync always runs first and channel fixing second. Channel creation is appended only for
         * a count of 0 or less, so a count of 12 yields two requests and 0 yields three.
         */
        fun buildInitialSyncRequests(episodeCount: Long, reportStatus: Boolean):
                List<WorkRequest> {
            val initialWorkers = ArrayList<WorkRequest>()

            val syncWorkers = buildSyncRequests(reportStatus)
            initialWorkers.addAll(syncWorkers)
            // Channels saved before their studio's shows or their order were known are fixed once
            // the synced library is in.
            initialWorkers.add(OneTimeWorkRequestBuilder<FixChannelsWorker>().addTag("quasitv_fixChannels").build())

            if (episodeCount <= 0) {
                Logger.d("No episodes detected, running initial sync")

                val createChannels = OneTimeWorkRequestBuilder<CreateInitialChannelsWorker>()
                    .setInputData(
                        workDataOf(
                            "reportStatus" to reportStatus
                        )
                    )
                    .addTag("quasitv_createInitialChannels")
                    .build()

                initialWorkers.add(createChannels)
            }
            return initialWorkers
        }

        /**
         * Precondition: the list is not empty. With more than one request, every entry must be a
         * OneTimeWorkRequest, or the casts below fail. A single request, periodic or not, is
         * enqueued on its own.
         */
        @JvmStatic
        fun enqueueChain(context: Context, workers: List<WorkRequest>) {
            val workManager = WorkManager.getInstance(context)
            if (workers.size == 1) {
                workManager.enqueue(workers[0])
            } else {
                val first = workers[0] as OneTimeWorkRequest
                var next = workManager.beginWith(first)
                // Each then makes the next request wait for the previous one to succeed, so list
                // order is run order.
                for (i in 1 until workers.size) {
                    val cur = workers[i] as OneTimeWorkRequest
                    next = next.then(cur)
                }
                next.enqueue()
            }
        }

        /**
         * Works like enqueueUpdate, but the given instance's builders decide the chain and
         * reportStatus is false.
         */
        fun scheduleDeferred(scheduler: SyncScheduler2, context: Context) {
            AppExecutors.backgroundExecutor.scheduleDirect {
                enqueueChain(context, scheduler.buildWorkRequests(context, false))
            }
        }
    }
}
