/*
 * Keeps a server push channel open and turns its text messages into local actions. run opens a
 * WebSocket to the client's address and port on the path /updates with a bearer token, then hands
 * the session to SyncMessageReader, which loops over incoming frames. When a session ends, by
 * error or by closure, run waits 30 seconds and tries again, as long as the shared running flag is
 * still set. A SCHEDULE_CHANGED message requeues the schedule work, and a SERVER_CHANGED message
 * posts an event on the default EventBus.
 */
package app.sync2

import app.events.ServerChangedEvent
import timber.log.Timber
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.client.request.bearerAuth
import io.ktor.http.HttpMethod
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import kotlinx.coroutines.delay
import org.greenrobot.eventbus.EventBus
import androidx.work.WorkManager
import kotlin.time.Duration.Companion.seconds

class SyncSocketConnector(private val receiver: SyncClient) {

    suspend fun run() {
        while (receiver.running) {
            Timber.d("Starting web socket connection")
            try {
                // The address, port and token are read again on each attempt, so changed
                // preferences take effect at the next reconnect.
                receiver.client.webSocket(
                    HttpMethod.Get,
                    receiver.address,
                    receiver.port,
                    "/updates",
                    { bearerAuth(receiver.authToken) }
                ) {
                    SyncMessageReader(receiver).read(this)
                }
            } catch (e: Throwable) {
                Timber.e(e, "safeRun %s", e.message)
            }

            if (receiver.running) {
                Timber.d("Websocket connection lost. Attempting reconnect in 30 seconds")
                delay(30.seconds)
            } else {
                Timber.d("Stopping")
            }
        }
    }

    class SyncMessageReader(
        private val receiver: SyncClient
    ) {
        suspend fun read(session: DefaultClientWebSocketSession) {
            // The flag is checked only between frames, so clearing it takes effect after the next
            // frame arrives or the channel closes.
            while (receiver.running) {
                // Binary, ping and close frames are ignored.
                when (val frame = session.incoming.receive()) {
                    is Frame.Text -> {
                        handleText(frame.readText())
                    }
                    else -> {}
                }
            }
        }

        private fun handleText(s: String) {
            Timber.d("Message received: $s")
            // Any other text is only logged.
            when (s) {
                "SCHEDULE_CHANGED" -> {
                    receiver.scheduler.apply {
                        val c = receiver.context
                        val workManager = WorkManager.getInstance(c)
                        // Cancel the pending update work before queueing new requests
                        workManager.cancelUniqueWork("quasitv_updateSchedule").result.get()
                        // get() above blocks until the cancellation has been applied, so these
                        // requests are queued only after the old unique work is cancelled.
                        workManager.enqueue(buildScheduleRequests(1, false) + buildScheduleRequests(24, false))
                        enqueueUpdateSchedule(c)
                    }
                }

                "SERVER_CHANGED" -> {
                    EventBus.getDefault().post(ServerChangedEvent())
                }
            }
        }
    }
}
