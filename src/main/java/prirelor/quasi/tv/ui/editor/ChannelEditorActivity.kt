/*
 * Hosts the channel editor. The first creation places a ChannelEditorFragment in the window's
 * content root, and the launching intent decides whether back simply finishes. Main menu
 * selections arriving on the default EventBus open settings or profiles, or exit.
 */
package prirelor.quasi.tv.ui.editor

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import app.events.MainMenuClickEvent
import app.events.ChoiceOption
import app.actions.MainMenuDialogFragment

import app.executors.AppExecutors

import app.settings2.AppSettings

import prirelor.quasi.tv.R
import prirelor.quasi.tv.ui.profile.ProfileSelectActivity
import prirelor.quasi.tv.ui.settings.SettingsActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChannelEditorActivity : FragmentActivity() {
    companion object {
        const val mainMenuPosition = 0
    }

    /**
     * Set from the skipPremade intent extra in onCreate, and false when the extra is absent.
     */
    private var skipPremade = false

    private fun handleBackPress(fragmentPosition: Int) {
        when (fragmentPosition) {
            mainMenuPosition -> {
                if (AppSettings.activeProfileId == null) {
                    MainMenuDialogFragment()
                        .show(supportFragmentManager, "MainMenu")
                } else {
                    AppExecutors.io.submit {
                        recreate()
                    }
                }
            }

            else -> super.onBackPressed()
        }
    }

    /**
     * When skipPremade is set, back submits finish() to the io executor instead of running the
     * default back handling.
     */
    override fun onBackPressed() {
        if (skipPremade) {
            AppExecutors.io.submit { finish() }!!
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_editor)
        // Skipped on recreation because the fragment manager restores the existing fragment, so a
        // second copy is not stacked on top.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().replace(android.R.id.content, ChannelEditorFragment()).commit()

        skipPremade = intent.getBooleanExtra("skipPremade", false)
    }

    override fun onPause() {
        super.onPause()

        // Paired with register in onResume, so this activity receives bus events only while it is
        // resumed.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()

        EventBus.getDefault().register(this)
    }

    /**
     * MAIN delivers the event on the main thread, whichever thread posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMainMenuClickEvent(event: MainMenuClickEvent) {
        // Any other ChoiceOption is ignored.
        when (event.selection) {
            ChoiceOption.SETTINGS -> {
                startActivity(Intent(this, SettingsActivity::class.java))
            }

            ChoiceOption.EXIT -> {
                // Closes this activity and those below it in the task that share its affinity.
                finishAffinity()
            }

            ChoiceOption.PROFILES -> {
                startActivity(Intent(this, ProfileSelectActivity::class.java))
            }

            else -> {
            }
        }
    }
}
