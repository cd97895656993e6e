package prirelor.quasi.tv.ui

import aldanor.StartupTask
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.events.ErrorEvent
import app.executors.AppExecutors
import app.media.QuasiTvSyncServer
import app.media.ServerRepository
import app.settings2.AppSettings
import g8.AppUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import prirelor.quasi.tv.R
import prirelor.quasi.tv.ui.settings.SettingsActivity

/**
 * The launcher. Each time it comes to the front it runs the startup check (StartupTask kind 0) in the
 * background, which opens settings, the channel editor or the error screen, or schedules the sync.
 */
class MainActivity : FragmentActivity() {
    companion object {
        const val ZERO = 0
    }

    /** Failed server checks in a row; StartupTask sends the next attempt after a failure to settings. */
    var retryCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
        AppExecutors.io.execute(StartupTask(this, 0))
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    /** A failed check shows its message on the error screen, from which the user can come back. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onErrorEvent(event: ErrorEvent) {
        AppUtils.startErrorActivity(this, event.errorMessage, true)
    }

    /** Shows the server's current state; the hosted player and guide refresh here (issue 9). */
    fun update() {
    }

    /**
     * A sync server whose content server is not confirmed yet opens the sync setup in settings and
     * returns true; every other server returns false.
     */
    fun confirmSubServerIfNeeded(): Boolean {
        val server = ServerRepository.getServer() as? QuasiTvSyncServer ?: return false
        val response = server.confirmSubServer(AppSettings.contentServerId) ?: return false
        if (response.isConfirmed) return false
        startActivity(Intent(this, SettingsActivity::class.java)
                .putExtra("serverType", response.serverType)
                .putExtra("contentServerId", response.contentServerId))
        return true
    }
}
