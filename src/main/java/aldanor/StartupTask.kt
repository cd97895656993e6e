/*
 * Runs one of four startup jobs picked by kind. Kind 0 checks the main activity's media server: if
 * there is none it opens settings, and if it fails it may rediscover it with the stored token. If
 * it works, kind 0 schedules sync and then either schedules channel updates or opens the channel
 * editor. Kinds 1 and 2 delegate to target, and any other kind writes an install profile on a
 * one-thread pool.
 */
package aldanor

import android.content.Context
import android.content.Intent
import android.os.Build
import app.background.EmbyServerFetcher
import app.background.PlexServerResolver
import app.background.ServerLookup
import app.background.SyncScheduler
import app.background.SyncScheduler2
import app.channels.ProfileManager
import app.events.ErrorEvent
import app.media.EmbyServerSettings
import app.media.PlexServerSettings
import app.media.QuasiTvSettings
import app.media.QuasiTvSyncServer
import app.media.ServerRepository
import app.settings2.AppSettings
import org.greenrobot.eventbus.EventBus
import prirelor.quasi.tv.R
import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.ui.MainActivity
import prirelor.quasi.tv.ui.settings.SettingsActivity
import io.ktor.http.HttpStatusCode
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import layout.ChildViewLayout
import logging.Logger
import pending.PendingAction
import requests.ServerChangeRequest
import g8.AppUtils
import androidx.profileinstaller.ProfileInstaller
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import app.executors.AppExecutors

// kind selects which action is run on target
class StartupTask(private val target: Any, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val activity = target as MainActivity
                val remoteDb = ServerRepository.getServer()
                // Both a stored server address and a server object are required; otherwise
                // settings opens and nothing else in this branch runs.
                if (!ServerRepository.hasServerAddress() || remoteDb == null) {
                    activity.startActivity(Intent(activity, SettingsActivity::class.java))
                    return
                }

                val isValid = remoteDb.isValid()
                // isValid yields an HTTP status code as an int, and only 200 counts as a working
                // server.
                if (isValid != HttpStatusCode.OK.value) {
                    // This ServerChangeRequest with code 0 is queued on every failed check, before
                    // any branch below is chosen.
                    AppExecutors.get().execute(ServerChangeRequest(activity, 0))
                    var failMessage = AppUtils.getStringResource(R.string.error_failed_to_find_server)

                    // After any earlier failure, settings opens and no rediscovery is tried,
                    // though the error is still posted below. On a first failure, 401 and 204 get
                    // their own messages and other codes try rediscovery. For example, a first 500
                    // runs the lookup.
                    if (activity.retryCount > 0) {
                        activity.startActivity(Intent(activity, SettingsActivity::class.java))
                    } else if (isValid == HttpStatusCode.Unauthorized.value) {
                        failMessage = AppUtils.getStringResource(R.string.unauthorized)
                    } else if (isValid == HttpStatusCode.NoContent.value) {
                        failMessage = AppUtils.getStringResource(R.string.quasitv_sync_ultimate_required)
                    } else {
                        Logger.instance.info("Current repo is not valid.  Trying to update server info")

                        // Any type other than plex or embyConnect, given directly or as the
                        // quasiTVSync sub-repository type, gives no lookup and so skips
                        // rediscovery.
                        val connectTask: ServerLookup? = when (ServerRepository.getServerType2()) {
                            "plex" -> PlexServerResolver()
                            "embyConnect" -> EmbyServerFetcher()
                            "quasiTVSync" -> when (QuasiTvSettings.subRepoType2) {
                                "plex" -> PlexServerResolver()
                                "embyConnect" -> EmbyServerFetcher()
                                else -> null
                            }
                            else -> null
                        }

                        // For quasiTVSync, the token comes from the sub-repository type, as the
                        // lookup type does.
                        val authToken = when (ServerRepository.getServerType2()) {
                            "plex" -> PlexServerSettings.authToken
                            "embyConnect" -> EmbyServerSettings.authToken
                            "quasiTVSync" -> when (QuasiTvSettings.subRepoType2) {
                                "plex" -> PlexServerSettings.authToken
                                "embyConnect" -> EmbyServerSettings.authToken
                                else -> null
                            }
                            else -> null
                        }

                        if(connectTask != null && authToken != null) {
                            // need to fetch and save the server address

                            val server = connectTask.findServer(authToken)
                            if(server != null) {
                                Logger.instance.debug("Server Info: $server")

                                val channelDao = QuasiDatabase.getInstance(activity).getServerDao()
                                channelDao.insertServer(server)

                                // Any lookup other than EmbyServerFetcher is taken to be Plex when
                                // the found server is saved.
                                if(connectTask is EmbyServerFetcher) {
                                    EmbyServerSettings.saveServer(server)
                                } else {
                                    PlexServerSettings.saveServer(server)
                                }
                                AppExecutors.get().execute(ServerChangeRequest(activity, 2))
                                // The repository is read again after saving; a null server counts
                                // as status 0 and so fails.
                                val newRemoteDb = ServerRepository.getServer()
                                val isNewServerValid = newRemoteDb?.isValid() ?: 0
                                if(isNewServerValid == HttpStatusCode.OK.value) {
                                    // On success the same scheduling as the normal path below
                                    // runs, then code 4 is queued and retries are cleared.
                                    val syncScheduler: SyncScheduler2 =
                                            if (ServerRepository.getServerType2() == "quasiTVSync")
                                                SyncScheduler()
                                            else
                                                SyncScheduler2()

                                    SyncScheduler2.scheduleDeferred(syncScheduler, activity)
                                    AppExecutors.get().execute(ServerChangeRequest(activity, 4))
                                    activity.retryCount = 0
                                    return
                                } else {
                                    failMessage = AppUtils.getStringResource(R.string.error_failed_to_connect)
                                }
                            }
                        }
                    }
                    // Every failure path that reaches here adds a retry, so the next failed run
                    // opens settings, and posts failMessage on the default EventBus.
                    activity.retryCount++
                    EventBus.getDefault().post(ErrorEvent(failMessage))
                    return
                }

                // A true result ends this run before the content server id and sync are touched.
                if(activity.confirmSubServerIfNeeded()) return

                val activeDbId = AppSettings.contentServerId
                // A blank content server id is replaced by the server URL; a null URL is stored as
                // an empty string, which stays blank.
                if (activeDbId.isBlank()) {
                    val rootUrl = ServerRepository.getServerUrl() ?: ""
                    AppSettings.contentServerId = rootUrl
                }

                activity.retryCount = 0

                val syncScheduler: SyncScheduler2 = if(ServerRepository.getServerType2() == "quasiTVSync") SyncScheduler() else SyncScheduler2()
                SyncScheduler2.scheduleDeferred(syncScheduler, activity)

                // blockingFirst blocks the calling thread until the channel repository emits its
                // first list.
                if(ProfileManager.channelRepository.getChannels().blockingFirst().size > 0) {
                    AppExecutors.get().execute(ServerChangeRequest(activity, 1))
                    // The periodic worker is only enqueued on Android O and later; UPDATE keeps
                    // one job under this unique name and updates it on each startup.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val unit = TimeUnit.MINUTES
                        // The worker class is resolved by name at runtime, so a missing class or a
                        // non-ListenableWorker throws here; 15 minutes is WorkManager's minimum
                        // period.
                        val worker = PeriodicWorkRequest.Builder(Class.forName("prirelor.quasi.tv.provider.TvChannelUpdateWorker").asSubclass(ListenableWorker::class.java), 15, unit).build()
                        WorkManager.getInstance(activity).enqueueUniquePeriodicWork("quasitv_channel_update_work", ExistingPeriodicWorkPolicy.UPDATE, worker)
                    }
                } else {
                    // With no channels, a QuasiTvSyncServer opens nothing, while any other server
                    // opens the channel editor with skipPremade set.
                    if (remoteDb !is QuasiTvSyncServer) {
                        val intent = Intent().setClassName(activity, "prirelor.quasi.tv.ui.editor.ChannelEditorActivity")
                        intent.putExtra("skipPremade", true)
                        activity.startActivity(intent)
                    }
                }
            }
            1 -> (target as PendingAction).perform()
            2 -> (target as ChildViewLayout).update()
            else -> {
                val context = target as Context
                // Zero core threads and zero keep-alive let the single worker thread end once the
                // profile write finishes.
                ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, LinkedBlockingQueue<Runnable>())
                        .execute { ProfileInstaller.writeProfile(context) }
            }
        }
    }
}
