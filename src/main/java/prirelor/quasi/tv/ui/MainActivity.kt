package prirelor.quasi.tv.ui

import aldanor.ProfileCheckTask
import aldanor.StartupTask
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import androidx.activity.result.contract.ActivityResultContract
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import aldanor.ProfileRedirectTask
import app.actions.MainMenuDialogFragment
import app.events.ChoiceOption
import app.events.MainMenuClickEvent
import app.events.ErrorEvent
import app.executors.AppExecutors
import app.media.QuasiTvSyncServer
import app.media.ServerRepository
import app.settings2.AppSettings
import app.channels.ProfileManager
import androidx.core.os.bundleOf
import prirelor.quasi.tv.data.database.entity.profilePermissions
import app.sync2.ServiceHolder
import app.ui.adapters.ActionDispatcher
import billing.BillingManager
import g8.AppUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import tasks.ActivityTaskRunnable
import prirelor.quasi.tv.R
import prirelor.quasi.tv.data.model.qtvsync.ClientProofPayload
import prirelor.quasi.tv.service.AdminService
import prirelor.quasi.tv.service.AdminServiceConnection
import prirelor.quasi.tv.ui.settings.SettingsActivity
import prirelor.quasi.tv.data.model.Episode
import prirelor.quasi.tv.ui.player.PlayerFragment
import prirelor.quasi.tv.ui.profile.ProfileSelectActivity
import tasks.ChannelTaskRunnable
import androidx.lifecycle.ViewModelProvider
import event.GoLiveEvent
import prirelor.quasi.tv.ui.guide.ChannelGuideFragment
import prirelor.quasi.tv.ui.player.PlayerPresenter
import prirelor.quasi.tv.ui.menu.SideMenuFragment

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
        EventBus.getDefault().register(this)
        // The web admin server runs in AdminService while the app is open (settings reach it through ServiceHolder).
        ServiceHolder.instance = AdminServiceConnection().also { bindService(Intent(this, AdminService::class.java), it, BIND_AUTO_CREATE) }
        // The store's purchases are checked at each start: those no longer owned are revoked (ActionDispatcher kind 2).
        BillingManager(this).let { manager -> manager.runWhenReady { ActionDispatcher(manager, 2).invoke(it) } }
    }

    override fun onResume() {
        super.onResume()
        // The start's profile check (a stored active profile that is gone returns to no-profile mode) runs before the startup check.
        AppExecutors.io.execute { ProfileCheckTask().run(); StartupTask(this, 0).run() }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        ServiceHolder.instance?.let { unbindService(it) }
    }

    /** A failed check shows its message on the error screen, from which the user can come back. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onErrorEvent(event: ErrorEvent) {
        AppUtils.startErrorActivity(this, event.errorMessage, true)
    }

    /** The proof of an Ultimate purchase that waits to be sent to the sync server. */
    var pendingPayload: ClientProofPayload? = null

    /** BillingManager posts the proof of an Ultimate purchase; it is sent in the background (ActivityTaskRunnable kind 2). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClientProofPayload(payload: ClientProofPayload) {
        pendingPayload = payload
        AppExecutors.io.execute(ActivityTaskRunnable(this, 2))
    }

    /** Sends the purchase proof to the sync server's /verify, when the app uses one. */
    fun onVerifyPurchasePayload(payload: ClientProofPayload) {
        val server = ServerRepository.getServer() as? QuasiTvSyncServer ?: return
        if (server.service.verifyPurchase(payload).execute().isSuccessful) pendingPayload = null
    }

    /** Shows the server's current state: the player (with its controls) is hosted once the startup check has run. */
    fun update() {
        if (isFinishing || supportFragmentManager.findFragmentByTag("player") != null) return
        supportFragmentManager.beginTransaction()
                .add(R.id.playerControlsFragment, androidx.leanback.app.PlaybackSupportFragment())
                .add(R.id.playerContainer, PlayerFragment().also { it.episodeListener = PlayingInfoHandler { episode -> nowPlaying = episode } }, "player")
                .commitAllowingStateLoss()
        if (AppSettings.guideOnStart) showGuide()
    }

    /**
     * The guide over the player: a chosen programme is played from where its schedule stands now, a chosen channel
     * becomes the last channel and goes live (GoLiveEvent); either closes the guide.
     */
    fun showGuide() {
        if (supportFragmentManager.findFragmentByTag("guide") != null) return
        val presenter = { ViewModelProvider(this)[PlayerPresenter.PlayerPresenterViewModel::class.java].presenter }
        val guide = ChannelGuideFragment().apply {
            episodeSelectHandler = { episode -> supportFragmentManager.popBackStack(); presenter()?.playScheduledEpisode(episode, false) }
            channelSelectHandler = { id -> supportFragmentManager.popBackStack(); presenter()?.saveLastChannel(id.toLong()); EventBus.getDefault().post(GoLiveEvent()) }
        }
        supportFragmentManager.beginTransaction().add(R.id.mainContainer, guide, "guide").addToBackStack("guide").commitAllowingStateLoss()
    }

    /** Told by the player what it plays now. */
    fun interface PlayingInfoHandler {
        operator fun invoke(episode: Episode)
    }

    /** The programme the player plays now. */
    var nowPlaying: Episode? = null

    /** Picking another profile (ProfileSelectActivity), for a profile without the rights to open the editor or settings. */
    private class PickProfile : ActivityResultContract<Unit, Boolean>() {
        override fun createIntent(context: android.content.Context, input: Unit) = Intent(context, ProfileSelectActivity::class.java)
        override fun parseResult(resultCode: Int, intent: Intent?) = resultCode == RESULT_OK
    }

    /** The editor's rights check (ProfileRedirectTask) runs again once another profile is picked. */
    val requestLauncher = registerForActivityResult(PickProfile()) { picked -> if (picked) AppExecutors.io.execute(ProfileRedirectTask(this)) }

    /** The settings' admin check (ChannelTaskRunnable kind 1) runs again once another profile is picked. */
    val pickerLauncher = registerForActivityResult(PickProfile()) { picked -> if (picked) AppExecutors.io.execute(ChannelTaskRunnable(this, 1)) }

    /**
     * Back opens the main menu (MainMenuDialogFragment) without the items that the active profile's
     * permissions hide (its "menu" argument); over the guide it goes back to the player.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) super.onBackPressed()
        else AppExecutors.io.execute {
            val permissions = AppSettings.activeProfileId?.let { ProfileManager.db.getProfileDao().getById(it) }?.profilePermissions
            val hidden = listOf(R.string.guide to permissions?.menuGuide, R.string.channel_editor to permissions?.menuChannelEditor,
                    R.string.help to permissions?.menuHelp, R.string.settings to permissions?.menuSettings)
                .filter { it.second == false }.map { getString(it.first) }
            runOnUiThread { MainMenuDialogFragment().apply { arguments = bundleOf("menu" to ArrayList(hidden)) }.show(supportFragmentManager, "MainMenu") }
        }
    }

    /** The remote's keys go to the player while it is on top (channel up/down, seek, play/pause). */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val player = supportFragmentManager.findFragmentByTag("player") as? PlayerFragment
        if (keyCode == KeyEvent.KEYCODE_MENU && supportFragmentManager.backStackEntryCount == 0) return showSideMenu()
        if (keyCode != KeyEvent.KEYCODE_BACK && supportFragmentManager.backStackEntryCount == 0 && player?.handleKeyEvent(keyCode) == true) return true
        return super.onKeyDown(keyCode, event)
    }

    /** The remote's menu key opens the side menu over the player; back or a chosen item closes it. */
    fun showSideMenu(): Boolean {
        supportFragmentManager.beginTransaction().add(R.id.mainContainer, SideMenuFragment(), "sideMenu").addToBackStack("sideMenu").commitAllowingStateLoss()
        return true
    }

    /** Each main-menu item opens what it names; the editor and settings check the profile's rights first. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMainMenuClickEvent(event: MainMenuClickEvent) {
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return
        when (event.selection) {
            ChoiceOption.GUIDE -> showGuide()
            ChoiceOption.CHANNEL_EDITOR -> AppExecutors.io.execute(ProfileRedirectTask(this))
            ChoiceOption.SETTINGS -> AppExecutors.io.execute(ChannelTaskRunnable(this, 1))
            ChoiceOption.PROFILES -> startActivity(Intent(this, ProfileSelectActivity::class.java))
            ChoiceOption.EXIT -> finishAffinity()
            else -> {}
        }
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
