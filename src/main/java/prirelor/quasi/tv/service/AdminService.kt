/*
 * A bound Android service that, on creation, builds an export channel server and a multicast
 * discovery helper, creates a sync client only for one stored server type, and queues start-up
 * work on the disk executor. When the sync client exists, it is flagged running and then handed to
 * a task on the network executor. On destroy, the service stops and closes that client and queues
 * a second disk task. Callers in the same process reach the instance through LocalBinder.
 */
package prirelor.quasi.tv.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import app.executors.AppExecutors
import app.channel.export.ExportChannelServer
import app.channel.export.MulticastDiscovery
import app.media.ServerRepository
import app.settings.ServerStartTask
import app.settings.TaskRunnable
import app.settings.TaskRunner
import app.sync2.SyncClient

class AdminService : Service() {
    lateinit var exportServer: ExportChannelServer
    lateinit var clientFinder: MulticastDiscovery

    private var syncController: SyncClient? = null

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onCreate() {
        super.onCreate()

        exportServer = ExportChannelServer(this)
        clientFinder = MulticastDiscovery(applicationContext)

        // The sync client is created only when the repository reports this exact server type, so
        // every later sync step checks it for null.
        if (ServerRepository.getServerType2() == "quasiTVSync") {
            syncController = SyncClient(applicationContext)
        }

        AppExecutors.diskIO.execute(ServerStartTask(this, 1))

        if (syncController != null) {
            syncController?.running = true

            // Running is set before the task is submitted, so the flag is already true when the
            // task is handed over.
            AppExecutors.networkIO.execute(TaskRunner(syncController!!, 3))
        }
    }

    override fun onDestroy() {
        if (syncController != null) {
            syncController?.running = false

            // The running flag is cleared before the client is closed.
            syncController?.client?.close()
        }

        AppExecutors.diskIO.execute(TaskRunnable(this, 2))

        super.onDestroy()
    }

    /**
     * This field is set when the service object is constructed, which happens before onBind can
     * return it.
     */
    private val binder = LocalBinder()

    inner class LocalBinder : Binder() {
        fun getService(): AdminService = this@AdminService
    }
}
