/*
 * Links a Plex account by PIN. requestPin polls the token endpoint through PinPollAction on a
 * background scheduler, bound to this fragment's lifecycle. When a token lands, handleServerLookup
 * lists the servers for it. Several servers go to a chooser, a single one is selected directly,
 * and none produces an error. The no-server and exception paths then pop this fragment off the
 * back stack.
 */
package app.plex.auth

import app.background.PlexServerResolver
import app.settings2.AppSettings
import prirelor.quasi.tv.R
import prirelor.quasi.tv.data.client.plex.PlexTvClient
import prirelor.quasi.tv.data.client.plex.PlexTvService
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Observable
import io.reactivex.disposables.Disposable as Subscription
import logging.Logger
import app.media.PlexServerSettings
import app.executors.AppExecutors
import app.settings.LinkAccountFragment
import app.settings.onServerSelected
import app.settings.showServerChooser
import g8.AppUtils
import java.util.concurrent.TimeUnit

open class PlexPinFragment : LinkAccountFragment() {
    private val titleResId: Int = R.string.enter_plex_pin

    /**
     * Set by requestPin and disposed by PinPollAction once a token arrives; AutoDispose also ends
     * it with the lifecycle.
     */
    var pollSubscription: Subscription? = null

    final override fun requestPin() {
        val client = PlexTvClient.buildClient(null)
        val service = client.create(PlexTvService::class.java)

        // If the arguments or the "id" key are missing, the poll uses request id 0.
        val index = arguments?.getInt("id") ?: DEFAULT_VALUE

        // Polls for the token every 10 seconds while the fragment is alive
        pollSubscription = Observable.interval(0, 10, TimeUnit.SECONDS)
            .subscribeOn(AppExecutors.scheduler)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(PinPollAction(service, index, this)::invoke)
    }

    final override fun getActionTextResId(): Int {
        return titleResId
    }

    open fun handleServerLookup() {
        try {
            showMessage(AppUtils.getStringResource(R.string.pin_accepted))
            val loader = PlexServerResolver()
            val servers = loader.listServers(PlexServerSettings.authToken)
            // Two or more servers go to the chooser, and returning skips the back-stack pop below.
            if (servers.size > 1) {
                showServerChooser(servers, "plex")
                return
            } else if (servers.size == 1) {
                onServerSelected(servers.first(), "plex")
                return
            } else {
                Logger.info("No server found")
                val errorText = AppUtils.getStringResource(R.string.no_server_found)
                // The error text is stored as the server name before it is shown.
                AppSettings.serverName = errorText
                showError(AppSettings.serverName)
            }
        } catch (ex: Exception) {
            Logger.error(ex)
            showError(ex.message ?: "Unknown error retrieving server")
        }
        // Reached only on the no-server and exception paths.
        parentFragmentManager.popBackStack()
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
