/*
 * Runs one of three jobs chosen by taskId, casting target to the type that job needs: popping a
 * guided-step screen, fetching an Emby Connect PIN, or stopping the web admin server. Job 2 is the
 * stop half that AdminSettingsFragment queues before ServerStartTask's start job on the same
 * single-thread scheduler.
 */
package app.settings

import android.os.Bundle
import io.reactivex.android.schedulers.AndroidSchedulers
import androidx.leanback.app.GuidedStepSupportFragment
import prirelor.quasi.tv.data.client.ClientHeaders
import prirelor.quasi.tv.data.client.emby.EmbyConnectClient
import prirelor.quasi.tv.data.client.emby.EmbyConnectService
import prirelor.quasi.tv.service.AdminService
import app.channel.export.ChannelRepository
import logging.Logger
import app.tv.DialogShowTask
import app.tv.EmbyLoginFragment

class TaskRunnable(
    val target: Any,
    val taskId: Int
) : Runnable {
    override fun run() {
        when (taskId) {
            0 -> {
                val fragment = target as GuidedStepSupportFragment
                try {
                    // isAdded is checked first because parentFragmentManager throws when the
                    // fragment is not attached.
                    if (fragment.isAdded) fragment.parentFragmentManager.popBackStack()
                } catch (e: Throwable) {
                    Logger.error("safeRun %s", e, e.message)
                }
            }

            1 -> {
                val fragment = target as EmbyLoginFragment
                try {
                    // The request runs on whichever thread runs this task; only a non-null body
                    // goes on, and the dialog is posted to the main thread with the PIN under the
                    // "pin" key.
                    EmbyConnectClient.buildClient(ClientHeaders.clientId)
                        .create(EmbyConnectService::class.java)
                        .requestPin(ClientHeaders.clientId)
                        .execute().body()?.let {
                                val args = Bundle().apply {
                                    putString("pin", it.pin)
                                }
                                AndroidSchedulers.mainThread().scheduleDirect(DialogShowTask(fragment, args))
                            }
                } catch (e: Throwable) {
                    Logger.error("safeRun %s", e, e.message)
                }
            }

            2 -> {
                val service = target as AdminService
                val adminService = service.exportServer

                try {
                    // All three stops share one try, so an exception from the server stop skips
                    // both sync stops.
                    adminService.server?.stop()
                    adminService.defaultSession.stopSync()
                    adminService.sessionsByProfile.values.forEach(ChannelRepository::stopSync)
                } catch (e: Throwable) {
                    Logger.error("safeRun %s", e, e.message)
                }

                val preferenceStore = service.clientFinder
                // leave() sits outside the try, so it is reached even when a stop above failed.
                preferenceStore.leave()
            }
        }
    }
}
