/*
 * Runs one of two background jobs, chosen by kind. Kind 0 asks the Plex TV service for a link PIN
 * on the calling thread. It then posts the resulting code and id to the main thread as a Bundle,
 * or opens the error activity on failure. Kind 1 only raises an AtomicBoolean, and any other kind
 * does nothing.
 */
package app.settings

import android.os.Bundle
import app.executors.AppExecutors
import app.media.PlexServerSettings
import app.media.ServerRepository
import g8.AppUtils
import prirelor.quasi.tv.R
import prirelor.quasi.tv.data.client.plex.PlexTvClient
import prirelor.quasi.tv.data.client.plex.PlexTvService
import prirelor.quasi.tv.data.model.plex.PlexPinResponse
import prirelor.quasi.tv.ui.player.PlayerPresenter
import java.util.concurrent.atomic.AtomicBoolean

class ClientTask(
    val target: Any?,
    val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val fragment = target as LoginChoiceFragment
                try {
                    // A blank token, including an empty one, is passed as null.
                    val buildClient = PlexTvClient.buildClient(PlexServerSettings.authToken.takeUnless { it.isBlank() })
                    val service = buildClient.create(PlexTvService::class.java)
                    // execute() blocks until the response arrives, so this runnable has to run off
                    // the main thread.
                    val response = service.requestPin().execute()
                    if (response.isSuccessful) {
                        val plexPinResponse = response.body()
                        // A successful response with no body ends the task without any message.
                        if (plexPinResponse != null) {
                            val bundle = Bundle()
                            bundle.putString("pin", plexPinResponse.code)
                            bundle.putInt("id", plexPinResponse.id)
                            AppExecutors.mainThread.execute(PinResultRunnable(0, fragment, bundle))
                        }
                    } else if (fragment.isAdded) {
                        val context = fragment.requireContext()
                        AppUtils.startErrorActivity(context, AppUtils.getStringResource(R.string.invalid_response), false)
                    }
                } catch (ex: Exception) {
                    if (fragment.isAdded) {
                        val context = fragment.requireContext()
                        // An exception without a message falls back to the generic error string.
                        AppUtils.startErrorActivity(context, ex.message ?: AppUtils.getStringResource(R.string.error), false)
                    }
                }
            }
            1 -> {
                val flag = target as AtomicBoolean
                flag.set(true)
            }
        }
    }
}
