package prirelor.quasi.tv.ui

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import app.media.ServerRepository
import prirelor.quasi.tv.data.database.entity.ServerEntity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import prirelor.quasi.tv.service.AdminService
import app.settings2.AppSettings
import java.net.ServerSocket
import org.robolectric.Shadows.shadowOf
import stubs.PlexServerStub
import stubs.PlexTvStub
import stubs.StubServer

/** What the start needs around it: a stand-in server saved as sign-in saves it, and the screen MainActivity opens. */
object StartScreens {
    /** Starts stand-ins for a Plex server and plex.tv and saves the server as the one in use, as signing in in settings does. */
    fun signInToPlexStub(): List<StubServer> {
        val plex = PlexServerStub().start(0) as PlexServerStub
        val plexTv = PlexTvStub().start(0)
        prefs.SettingsHolder.settings.edit().putString("plextv_url", plexTv.baseUrl).putStringSet("server_sectionKeys", setOf("1")).commit()
        ServerRepository.saveServer(ServerEntity(plex.machineIdentifier, "", false, plex.host, plex.port, plex.host, plex.port, plex.token), "plex")
        return listOf(plex, plexTv)
    }

    /**
     * Opens MainActivity through its lifecycle and returns the activity it starts (its startup check runs in the background);
     * MainActivity is closed then, so that the player it may host leaves EventBus.
     */
    fun openMain(): Intent {
        bindAdminService()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(main.get()).nextStartedActivity?.let { main.pause().stop().destroy(); return it }
            Thread.sleep(50)
        }
        error("MainActivity started nothing")
    }

    /** Back on the player: the main menu, once the active profile's menu items are read in the background. */
    fun mainMenu(activity: MainActivity): androidx.appcompat.app.AlertDialog {
        @Suppress("DEPRECATION") activity.onBackPressed()
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            (activity.supportFragmentManager.findFragmentByTag("MainMenu") as? androidx.fragment.app.DialogFragment)?.dialog?.let { return it as androidx.appcompat.app.AlertDialog }
            Thread.sleep(20)
        }
        error("no main menu")
    }

    /** MainActivity binds AdminService; Robolectric hands a bind the service's binder only when told, so it is created here (its web server on a free port). */
    fun bindAdminService(): org.robolectric.android.controller.ServiceController<AdminService> {
        val app = RuntimeEnvironment.getApplication()
        AppSettings.webAdminPort = ServerSocket(0).use { it.localPort }
        prefs.SettingsHolder.settings.edit().putInt("multicast_port", ServerSocket(0).use { it.localPort }).commit()
        val service = Robolectric.buildService(AdminService::class.java).create()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, AdminService::class.java),
                ComponentName(app, AdminService::class.java), service.get().onBind(null))
        return service
    }
}
