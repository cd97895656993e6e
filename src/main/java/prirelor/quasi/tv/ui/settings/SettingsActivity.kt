/*
 * Opens either the main settings menu or a sync flow. With a "serverType" extra, it starts
 * SyncNavigator on a server entry built from QuasiTvSettings; otherwise MainMenuFragment is added
 * as the root guided step. Of the navigator's three callbacks, one shows the main menu and the
 * other two close the activity.
 */
package prirelor.quasi.tv.ui.settings

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.leanback.app.GuidedStepSupportFragment
import app.media.QuasiTvSettings
import prirelor.quasi.tv.data.database.entity.ServerEntity
import app.settings.MainMenuFragment
import app.sync.SyncNavigator

class SettingsActivity : FragmentActivity() {
    /**
     * SyncNavigator decides which of these callbacks runs when.
     */
    val navigator = SyncNavigator(
        { GuidedStepSupportFragment.addAsRoot(this, MainMenuFragment(), android.R.id.content) },
        { finish() },
        { _: ServerEntity, _: String, _: String -> finish() }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the extra exists but is not a string, the !! below throws; a missing contentServerId
        // becomes "".
        if (intent.hasExtra("serverType")) {
            navigator.start(
                ServerEntity(
                    "QuasiTVSync",
                    "QuasiTVSync",
                    QuasiTvSettings.httpsRequired,
                    QuasiTvSettings.address,
                    QuasiTvSettings.port,
                    QuasiTvSettings.address,
                    QuasiTvSettings.port,
                    QuasiTvSettings.authToken,
                ),
                intent.getStringExtra("serverType")!!,
                intent.getStringExtra("contentServerId") ?: ""
            )
        } else {
            GuidedStepSupportFragment.addAsRoot(this, MainMenuFragment(), android.R.id.content)
        }
    }
}
