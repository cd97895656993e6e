/*
 * Runs one of two background jobs, chosen by taskType. For type 0, it reads the current server's
 * TV and movie libraries off the main thread. It packs their keys, names and types into a Bundle
 * and passes it to the progress fragment through runnables posted to the main-thread executor. For
 * any other type, it cancels the existing sync, enqueues fresh sync and schedule work with
 * WorkManager, and replaces the periodic schedule update.
 */
package app.settings

import android.content.Context
import android.os.Bundle
import androidx.leanback.app.GuidedStepSupportFragment
import app.media.ServerRepository
import app.background.SyncScheduler2
import app.executors.AppExecutors
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkRequest
import androidx.work.WorkManager
import java.util.Locale
import app.settings.ServerStartTask as FragmentRunnable
import app.settings.TaskRunnable as FragmentFollowUpRunnable

/**
 * taskType 0 needs param2 as an GuidedStepSupportFragment, and param1 as a Collection<String> when libraries exist. Any
 * other taskType needs param1 as a SyncScheduler2 and param2 as a Context.
 */
class BackgroundTask(@JvmField val taskType: Int, @JvmField val param1: Any?,
                     @JvmField val param2: Any?) : Runnable {
    override fun run() {
        when (taskType) {
            0 -> {
                // This cast sits outside the try, so a wrong param2 type throws here and never
                // reaches the error toast.
                val progressFragment = param2 as GuidedStepSupportFragment
                try {
                    // When there is no server the chain yields null, and orEmpty turns that into
                    // an empty list, which takes the no-libraries branch.
                    val libraries = ServerRepository.getServer()
                            ?.getTimeSlots()
                            ?.filter {
                        // The type match ignores case in the default locale. A TV library's type
                        // contains "show" (Plex's "show", Emby's and Jellyfin's "tvshows"); a
                        // movie library's type starts with "movie".
                        it.type.lowercase(Locale.getDefault()).contains("show") ||
                                it.type.lowercase(Locale.getDefault()).startsWith("movie")
                    }.orEmpty()
                    // All three lists come from the same filtered list, so index i in keys, names
                    // and types describes one library.
                    val libraryKeys = libraries.map { it.key }
                    val libraryNames = libraries.map { it.name }
                    val libraryTypes = libraries.map { it.type }
                    if (libraryKeys.isNotEmpty()) {
                        @Suppress("UNCHECKED_CAST")
                        val selectedLibraryKeys = param1 as Collection<String>
                        val bundle = Bundle()
                        bundle.putStringArray("keys", libraryKeys.toTypedArray())
                        bundle.putStringArray("names", libraryNames.toTypedArray())
                        bundle.putStringArray("types", libraryTypes.toTypedArray())
                        // An empty selection leaves selectedKeys out of the bundle rather than
                        // storing an empty array.
                        if (selectedLibraryKeys.isNotEmpty()) {
                            bundle.putStringArray("selectedKeys", selectedLibraryKeys.toTypedArray())
                        }
                        AppExecutors.mainThread.execute(FragmentLauncher(progressFragment, bundle))
                    } else {
                        // Both runnables go to the same main-thread executor, one after the other,
                        // in this order.
                        AppExecutors.mainThread.execute(FragmentRunnable(progressFragment, 0))
                        AppExecutors.mainThread.execute(FragmentFollowUpRunnable(progressFragment, 0))
                    }
                } catch (ex: Exception) {
                    // Any exception while loading posts the unauthorized error instead of the results.
                    AppExecutors.mainThread.execute(UnauthorizedToastRunnable(progressFragment as MainMenuFragment))
                }
            }
            else -> {
                val scheduler = param1 as SyncScheduler2
                val context = param2 as Context
                SyncScheduler2.cancelSync(context)
                // Sync requests come first, then the schedule requests. The list must hold at
                // least one request, because index 0 is read unconditionally below.
                val requests = SyncScheduler2.buildSyncRequests(true) + scheduler.buildScheduleRequests(24, true)
                val workManager = WorkManager.getInstance(context)
                if (requests.size == 1) {
                    workManager.enqueue(requests[0] as WorkRequest)
                } else {
                    // Chain the requests so that they run one after another
                    val firstRequest = requests[0] as OneTimeWorkRequest
                    val firstRequests = listOf(firstRequest)
                    if (firstRequests.isEmpty()) {
                        throw IllegalArgumentException("beginWith needs at least one OneTimeWorkRequest.")
                    }
                    // WorkManager starts each then step only after the previous one completes
                    // successfully, so the requests run in list order.
                    var continuation = workManager.beginWith(firstRequests)
                    for (index in 1 until requests.size) {
                        continuation = continuation.then(requests[index] as OneTimeWorkRequest)
                    }
                    continuation.enqueue()
                }
                // REPLACE cancels any periodic work already queued under this name, so repeated
                // runs leave a single update job.
                WorkManager.getInstance(context).enqueueUniquePeriodicWork("quasitv_updateSchedule",
                        ExistingPeriodicWorkPolicy.REPLACE,
                        scheduler.buildUpdateRequest())
            }
        }
    }
}
