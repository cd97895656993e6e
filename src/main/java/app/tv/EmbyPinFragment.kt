/*
 * Completes Emby Connect login by polling the PIN from the fragment's arguments until the user
 * confirms it, then picks a server. requestPin checks the PIN status every 10 seconds on the
 * background executor. Once the PIN is confirmed, it exchanges the PIN for an auth token, stores
 * the token and user id in EmbyServerSettings, stops polling and calls completeLogin.
 * completeLogin then fetches the user's servers with that token.
 */
package app.tv

import app.background.EmbyServerFetcher
import app.media.EmbyServerSettings
import app.settings.LinkAccountFragment
import app.settings.onServerSelected
import app.settings.showServerChooser
import app.settings2.AppSettings
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import app.executors.AppExecutors
import prirelor.quasi.tv.R
import prirelor.quasi.tv.data.client.ClientHeaders
import prirelor.quasi.tv.data.client.emby.EmbyConnectClient
import prirelor.quasi.tv.data.client.emby.EmbyConnectService
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import logging.Logger
import g8.AppUtils
import java.util.concurrent.TimeUnit

open class EmbyPinFragment : LinkAccountFragment() {

    /**
     * Kept so the poll can stop itself after a confirmed PIN; AutoDispose also ends it with the
     * fragment's lifecycle.
     */
    var pinSubscription: Disposable? = null

    final override fun getActionTextResId(): Int {
        return R.string.enter_emby_pin
    }

    final override fun requestPin() {
        val deviceId = ClientHeaders.clientId
        val service = EmbyConnectClient.buildClient(deviceId)
            .create(EmbyConnectService::class.java)
        val pin = arguments?.getString("pin") ?: ""
        // The first tick fires at once, so the first check has no 10-second wait.
        pinSubscription = Observable.interval(0, 10, TimeUnit.SECONDS)
            .subscribeOn(AppExecutors.backgroundExecutor)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe {
                try {
                    // execute waits for the reply, so checks run one at a time on the interval's
                    // thread. A confirmed PIN is then exchanged for the user's token.
                    val status = service.pinStatus(deviceId, pin).execute().body()
                    if (status?.isConfirmed == true) {
                        Logger.d("PIN verified")
                        val result = service.authenticate(deviceId, pin).execute().body()!!
                        EmbyServerSettings.authToken = result.accessToken
                        EmbyServerSettings.userId = result.userId
                        pinSubscription?.dispose()
                        completeLogin()

                    } else
                        Logger.d("Waiting on user authorization")
                } catch (ex: Exception) {
                    // Errors are logged rather than rethrown, so one failed check does not end the
                    // interval. A null authenticate body also lands here, and the next tick tries
                    // again.
                    Logger.e(ex)
                }
            }
    }

    /**
     * Runs on the caller's thread, here the polling thread. More than one server opens the
     * chooser, exactly one is selected at once, and none shows an error. The back stack is popped
     * only after the no-server case or a failure, because the other two branches return early.
     */
    open fun completeLogin() {
        try {
            showMessage(AppUtils.getStringResource(R.string.pin_accepted))

            val servers = EmbyServerFetcher().fetchServers(EmbyServerSettings.authToken)
        if (servers.size > 1) {
            showServerChooser(servers, "embyConnect")
            return
        } else if (servers.size == 1) {
            val server = servers.first()
            EmbyServerSettings.updateLocalUserId(server)
            onServerSelected(server, "embyConnect")
            return
        } else {
            Logger.w("No server found")
            AppSettings.serverName = AppUtils.getStringResource(R.string.no_server_found)
            showError(AppSettings.serverName)
        }

        } catch (ex: Exception) {
            Logger.e(ex)
            showError(ex.message ?: "Unknown error retrieving server")
        }

        parentFragmentManager.popBackStack()
    }

    companion object {
        const val defaultIndex = 0
    }
}
