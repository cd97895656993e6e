/*
 * Runs one of three jobs chosen by taskId, casting target to the type that job needs, so each
 * taskId must arrive with a matching target or the cast throws ClassCastException. Task 1 is the
 * start half of the web admin restart that AdminSettingsFragment queues after TaskRunnable's stop
 * task.
 */
package app.settings

import io.reactivex.schedulers.Schedulers

import android.content.ComponentCallbacks
import androidx.leanback.app.GuidedStepSupportFragment

import prirelor.quasi.tv.R
import prirelor.quasi.tv.service.AdminService
import prirelor.quasi.tv.ui.menu.SideMenuFragment

import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty

import app.channel.export.ExportChannelApp
import logging.Logger
import app.settings2.AppSettings
import tasks.ActivityTaskRunnable
import g8.AppUtils

class ServerStartTask(
    val target: ComponentCallbacks,
    val taskId: Int
) : Runnable {
    override fun run() {
        when (taskId) {
            0 -> {
                target as GuidedStepSupportFragment
                AppUtils.startErrorActivity(
                    target.requireContext(), AppUtils
                        .getStringResource(R.string.no_tv_show_libraries_found),
                    false
                )
            }

            1 -> {
                target as AdminService
                val adminService = target.exportServer

                // Routes Netty's internal logging to java.util.logging before the server is
                // created.
                io.netty.util.internal.logging.InternalLoggerFactory
                    .setDefaultFactory(io.netty.util.internal.logging.JdkLoggerFactory.INSTANCE)

                // wait = false returns right after start, so the scheduler thread is not held;
                // unlike the other branches, no try/catch surrounds this one.
                adminService.server = embeddedServer(
                    Netty,
                    port = AppSettings.webAdminPort,
                    module = ExportChannelApp(adminService)
                ).start(wait = false)

                target.clientFinder.apply {
                    // While joined is already set, the ActivityTaskRunnable with id 4 is not
                    // scheduled again.
                    if (!joined) {
                        joined = true
                        Schedulers.newThread().scheduleDirect(ActivityTaskRunnable(this, 4))
                    }
                }
            }

            else -> {
                target as SideMenuFragment

                try {
                    target.focusFirstVisibleButton()
                } catch (e: Throwable) {
                    Logger.error("safeRun %s", e, e.message)
                }
            }
        }
    }
}
