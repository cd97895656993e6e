/*
 * Builds the root settings screen as a list of guided-step actions and responds to clicks and
 * edits. A click can write an AppSettings value, open a sub-screen or schedule a sync. Actions are
 * identified by numeric ids that onCreateActions and the click and edit handlers must agree on.
 * Checkbox states are read from AppSettings when the list is built and flipped in place on click.
 * While the screen is resumed, preference observables keep them in step, and AutoDispose disposes
 * those observables at the matching lifecycle event. The device name is the only editable field,
 * and it is saved from onGuidedActionEdited.
 */
package app.settings

import android.os.Bundle
import android.widget.Toast
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction
import prirelor.quasi.tv.R
import logging.Logger
import app.settings2.AppSettings
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import app.media.ServerRepository
import app.background.SyncScheduler
import app.background.SyncScheduler2
import g8.AppUtils

/**
 * Root settings fragment built from guided-step actions.
 */
class SettingsFragment : GuidedStepSupportFragment() {

    /**
     * Actions appear in the order they are added, so the list shows ids 2, 0, 1, 5, 7, 4, 3, 6,
     * -1. The handlers switch on these ids, not on list positions, so reordering needs no other
     * change.
     */
    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        // Web Admin
        actions += GuidedAction.Builder(requireContext())
            .id(2)
            .title(AppUtils.getStringResource(R.string.web_admin))
            .description(AppUtils.getStringResource(R.string.web_admin_desc))
            .hasNext(true)
            .build()

        // Publish Play Status
        actions += GuidedAction.Builder(requireContext())
            .id(0)
            .title(AppUtils.getStringResource(R.string.publish_play_status))
            .description(AppUtils.getStringResource(R.string.publish_play_status_description))
            .checked(AppSettings.publishStatus)
            .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
            .build()

        // Force Direct Play
        actions += GuidedAction.Builder(requireContext())
            .id(1)
            .title(AppUtils.getStringResource(R.string.force_direct_play))
            .checked(AppSettings.alwaysDirectPlay)
            .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
            .build()

        // Supported Formats (enabled when Force Direct Play is off)
        actions += GuidedAction.Builder(requireContext())
            .id(5)
            .title(AppUtils.getStringResource(R.string.supported_formats))
            .description(AppUtils.getStringResource(R.string.supported_formats_desc))
            .enabled(!AppSettings.alwaysDirectPlay)
            .hasNext(true)
            .build()

        // Controls
        actions += GuidedAction.Builder(requireContext())
            .id(7)
            .title(AppUtils.getStringResource(R.string.controls))
            .description(AppUtils.getStringResource(R.string.controls_desc))
            .hasNext(true)
            .build()

        // Guide On Start
        actions += GuidedAction.Builder(requireContext())
            .id(4)
            .title(AppUtils.getStringResource(R.string.guide_on_start))
            .description(AppUtils.getStringResource(R.string.guide_on_start_desc))
            .checked(AppSettings.guideOnStart)
            .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
            .build()

        // Device Name
        actions += GuidedAction.Builder(requireContext())
            .id(3)
            .title(AppUtils.getStringResource(R.string.device_name))
            .description(AppSettings.deviceName)
            .descriptionEditable(true)
            .build()

        // Force Sync
        actions += GuidedAction.Builder(requireContext())
            .id(6)
            .title(AppUtils.getStringResource(R.string.force_sync))
            .build()

        // Cancel
        actions += GuidedAction.Builder(requireContext())
            .id(-1)
            .title(AppUtils.getStringResource(R.string.cancel))
            .description(AppUtils.getStringResource(R.string.go_back))
            .build()
    }

    /**
     * Supplies the title and description shown beside the action list. The breadcrumb and icon are
     * left null.
     */
    override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance {
        return GuidanceStylist.Guidance(
            AppUtils.getStringResource(R.string.settings),
            AppUtils.getStringResource(R.string.quasi_tv_settings),
            null,
            null
        )
    }

    /**
     * Id 3 has no branch here because its value changes through onGuidedActionEdited, and any id
     * without a branch does nothing.
     */
    override fun onGuidedActionClicked(action: GuidedAction) {
        when (action.getId()) {
            0L -> {
                // Toggle Publish Play Status
                AppSettings.publishStatus = !AppSettings.publishStatus
                // The checkbox is set from the value just written, so the shown state always
                // matches AppSettings.
                action.isChecked = AppSettings.publishStatus
            }

            1L -> {
                // Toggle Force Direct Play
                AppSettings.alwaysDirectPlay = !AppSettings.alwaysDirectPlay
                action.isChecked = AppSettings.alwaysDirectPlay
                // Enable/disable Supported Formats action (id 5) when Force Direct Play changes
                findActionById(5L)?.apply {
                    isEnabled = !AppSettings.alwaysDirectPlay
                }
                notifyActionChanged(5L)
            }

            // Each sub-screen is added through the parent fragment manager on top of this one, so
            // going back returns here.
            2L -> {
                // Launch Web Admin
                GuidedStepSupportFragment.add(
                    parentFragmentManager,
                    AdminSettingsFragment()
                )
            }

            4L -> {
                // Toggle Guide On Start
                AppSettings.guideOnStart = !AppSettings.guideOnStart
                action.isChecked = AppSettings.guideOnStart
            }

            5L -> {
                // Supported Formats -> launch AudioFormatFragment
                GuidedStepSupportFragment.add(
                    parentFragmentManager,
                    AudioFormatFragment()
                )
            }

            7L -> {
                // Controls -> launch ControlsFragment
                GuidedStepSupportFragment.add(
                    parentFragmentManager,
                    ControlsFragment()
                )
            }

            // All four last-sync times are set to 0 before the sync below is scheduled, so none of
            // the content types keeps a recorded previous sync.
            6L -> {
                // Force Sync
                // Reset sync timestamps
                AppSettings.lastMovieSync = 0L
                AppSettings.lastTvSync = 0L
                AppSettings.lastPlaylistSync = 0L
                AppSettings.lastCollectionSync = 0L

                // Start a sync with the server
                val scheduler: SyncScheduler2 =
                    if (ServerRepository.getServerType2() == "quasiTVSync") {
                        SyncScheduler()
                    } else {
                        SyncScheduler2()
                    }
                // Only the exact server type "quasiTVSync" selects SyncScheduler. Any other value
                // selects the base SyncScheduler2, and both are scheduled through the same static
                // call.
                SyncScheduler2.scheduleDeferred(scheduler, requireContext())

                android.widget.Toast.makeText(
                    requireContext(),
                    R.string.forcing_sync_with_server,
                    android.widget.Toast.LENGTH_SHORT
                ).show()
            }

            -1L -> {
                // Cancel pops the parent manager's latest back-stack entry.
                parentFragmentManager.popBackStack()
            }
        }
    }

    override fun onGuidedActionEdited(action: GuidedAction) {
        when (action.getId()) {
            3L -> {
                try {
                    // Surrounding spaces are trimmed before saving, so "  Den TV " is stored as
                    // "Den TV". Any exception is logged instead of being thrown.
                    val newName = action.description.toString().trim()
                    AppSettings.deviceName = newName
                } catch (e: Throwable) {
                    Logger.log("safeRun %s", e, e.message)
                }
            }
        }
    }

    /**
     * New subscriptions are made on every resume. AutoDispose, scoped from onResume, disposes them
     * at the matching pause, so repeated resumes do not pile up handlers.
     */
    override fun onResume() {
        super.onResume()

        // Reactively update checkbox when publish play status value changes
        AppSettings.publishStatusPreference.asObservable()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(
                { value ->
                    val action = findActionById(0)
                    // This subscription uses the emitted value directly, while the others ignore
                    // their emission and re-read AppSettings. The empty error handlers swallow any
                    // failure.
                    action?.isChecked = value
                },
                { }
            )

        // Reactively update checkbox when force direct play value changes
        AppSettings.alwaysDirectPlayPreference.asObservable()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(
                { ignored ->
                    val actionDirectPlay = findActionById(1)
                    actionDirectPlay?.isChecked = AppSettings.alwaysDirectPlay
                },
                { }
            )

        // Reactively update checkbox when controls setting changes
        AppSettings.showControlsPreference.asObservable()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(
                { ignored ->
                    val action7 = findActionById(7)
                    action7?.isChecked = AppSettings.showControls
                },
                { }
            )

        // Reactively update checkbox when guide-on-start setting changes
        AppSettings.guideOnStartPreference.asObservable()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(
                { ignored ->
                    val action4 = findActionById(4)
                    action4?.isChecked = AppSettings.guideOnStart
                },
                { }
            )

    }
}
