/*
 * Clears and reseeds the app database in the background for ProgressFragment. It cancels five
 * named WorkManager jobs and waits for each. It then deletes database contents. Finally it either
 * enqueues a sync update or runs InitTask, depending on the fragment's arguments.
 */
package app.settings

import androidx.work.WorkManager

import app.database2.safeRun
import app.executors.AppExecutors
import logging.Logger
import app.background.DatabaseResetTask as ClearDatabaseTask
import app.background.InitTask
import app.background.SyncScheduler
import app.background.SyncScheduler2
import prirelor.quasi.tv.data.database.QuasiDatabase
import app.media.ServerRepository

class DatabaseResetTask(val fragment: ProgressFragment) : Runnable {
    override fun run() {

        // SyncScheduler is used for the quasiTVSync server type, SyncScheduler2 for every other
        // type.
        val syncScheduler: SyncScheduler2 = if (ServerRepository.getServerType2() == "quasiTVSync") SyncScheduler() else SyncScheduler2()

        // If the fragment is detached and has no context, the whole reset is skipped.
        fragment.context?.apply {
            Logger.debug("Cancelling all work")

            // result.get() blocks until each cancellation completes, so run must stay off the main
            // thread, as ProgressFragment arranges.
            WorkManager.getInstance(this).apply {

                // Cancel all work and wait for each cancellation
                listOf(
                        cancelUniqueWork("quasitv_updateSchedule"),
                        cancelUniqueWork("quasitv_channelScheduler"),
                        cancelUniqueWork("quasitv_createInitialChannels"),
                        cancelUniqueWork("quasitv_sync"),
                        cancelUniqueWork("quasitv_periodicScheduler")
                ).forEach { tree ->
                    tree.result.get()
                }
            }
            Logger.debug("All work cancelled")

            // With no arguments or no removeCustom key this is false; passing removeCustom=false
            // makes it true.
            val cleanCustom = !(fragment.arguments?.getBoolean("removeCustom", true) ?: true)
            val db = QuasiDatabase.getInstance(this)
            Logger.debug("Deleting database contents")
            db.safeRun(ClearDatabaseTask(db, cleanCustom))

            if (fragment.arguments?.getBoolean("skipPremade", false) == true) {
                syncScheduler.enqueueUpdate(this)
            } else {
                AppExecutors.background.execute(InitTask(syncScheduler, this, true))
            }
        }
    }
}
