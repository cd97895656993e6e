/*
 * Provides a Leanback guided-step screen that creates a new profile or edits an existing one,
 * depending on whether a profile arrives in the fragment arguments. onCreate resolves the profile
 * and its starting permissions, and only then lets the superclass build the action list through
 * onCreateActions. Each action gets a number that onGuidedActionClicked branches on and that
 * buildProfileEntity passes to O when it reads the screen back into a ProfileEntity. Save hands
 * that entity to a DispatchTask on the io executor. The profile, permissions and pinDeleted fields
 * are shared state that both click handling and rebuilding read and change.
 */
package app.profile

import android.os.Bundle
import android.text.InputType
import android.widget.Toast
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction
import guidedstep.GuidedActionFields
import guidedstep.O
import guidedstep.b
import guidedstep.f
import kotlin.Pair as KeyValuePair
import androidx.core.content.ContextCompat as ContextResources
import app.actions.ChannelSyncTask
import app.actions.DeleteProfileDialogFragment
import app.executors.AppExecutors
import app.database2.profileFromBundle
import app.database2.putProfile
import prirelor.quasi.tv.R
import prirelor.quasi.tv.data.database.entity.ProfileEntity
import prirelor.quasi.tv.data.model.ProfilePermissions
import app.settings.notifyActionChanged
import app.settings.refreshActions
import logging.Logger
import app.settings2.AppSettings
import app.dispatch.DispatchTask
import g8.AppUtils

/**
 * With no arguments the screen runs in create mode: profile stays null, the save entry is labelled
 * as create, and the switch and delete entries are left out.
 */
class EditProfileFragment : GuidedStepSupportFragment() {

    /**
     * Null means a new profile; the delete-pin click replaces it with a rebuilt entity that keeps
     * the existing id.
     */
    private var profile: ProfileEntity? = null

    /**
     * Set only by the delete-pin click and never reset here; onCreateActions and
     * buildProfileEntity both read it.
     */
    private var pinDeleted = false

    /**
     * Starting state for the toggles in onCreateActions; the delete-pin click recomputes it from
     * the rebuilt profile.
     */
    private var permissions = ProfilePermissions()

    override fun onCreate(savedInstanceState: Bundle?) {

        profile = arguments?.let { profileFromBundle(it) }

        // Fallback when there is no profile or it yields no permissions: the active profile gets
        // ProfilePermissions(true, true, true), others get the default constructor.
        permissions = profile?.getProfilePermissions() ?: if (isActiveProfile()) {
            ProfilePermissions(
                    true,
                    true,
                    true
            )
        } else {
            ProfilePermissions()
        }

        // Called last because GuidedStepSupportFragment.onCreate builds the actions through
        // onCreateActions, which reads profile and permissions.
        super.onCreate(savedInstanceState)
    }

    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        // The result is discarded; the call only throws IllegalStateException if the fragment is
        // not attached to a context.
        requireContext()
        val nameTitle = AppUtils.getStringResource(R.string.name)
        // A new profile starts with an empty name field.
        val profileName = profile?.name ?: ""
        actions.add(
                GuidedActionFields().apply {
                    // The number in a is what onGuidedActionClicked compares and what O receives
                    // in buildProfileEntity, so changing it here requires changing both places.
                    this.a = 0L
                    this.c = nameTitle
                    this.g = null
                    this.d = profileName
                    this.h = null
                    this.b = null
                    this.i = 2
                    this.j = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                    this.k = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                    this.l = InputType.TYPE_CLASS_TEXT
                    this.m = InputType.TYPE_TEXT_FLAG_CAP_WORDS
                    this.f = 112
                    this.n = 0
                    this.o = null
                }
        )

        requireContext()
        val admin = GuidedActionFields.a_2().apply {
            this.a = 1L
            this.b = AppUtils.getStringResource(R.string.admin)
            // The description depends on isActiveProfile(), which is also true for a new profile
            // while the owner id is -1.
            this.c = AppUtils.getStringResource(
                    if (isActiveProfile()) {
                        R.string.admin_owner_desc
                    } else {
                        R.string.admin_desc
                    }
            )
            this.a(-1)
            this.b(permissions.isAdmin)
            // c receives false for the active profile.
            this.c(!isActiveProfile())
        }.d()

        actions.add(admin)

        requireContext()
        val createChannels = GuidedActionFields.a_2().apply {
            this.a = 3L
            this.b = AppUtils.getStringResource(R.string.create_channels)
            this.c = AppUtils.getStringResource(R.string.create_channels_desc)
            this.a(-1)
            this.b(permissions.createChannels)
            // The same rule is reapplied through f when the admin toggle (1) is clicked, so the
            // two places must stay in agreement.
            this.c(!permissions.isAdmin)
        }.d()

        actions.add(createChannels)

        requireContext()
        val editChannels = GuidedActionFields.a_2().apply {
            this.a = 2L
            this.b = AppUtils.getStringResource(R.string.edit_channels)
            this.c = AppUtils.getStringResource(R.string.edit_channels_desc)
            this.a(-1)
            this.b(permissions.editChannels)
            // Matches the click handler, which passes createChannels.b() && !newValue to f on
            // entry 2 whenever entry 1 or entry 3 changes.
            this.c(!permissions.isAdmin && permissions.createChannels)
        }.d()

        actions.add(editChannels)

        // An existing profile with a non-empty pin, not deleted in this session, gets change and
        // delete entries; a new profile, a pinless one, or one whose pin was just deleted gets the
        // set entry instead.
        if (profile != null && profile?.pin?.isNotEmpty() == true && !pinDeleted) {
            requireContext()
            val changePinTitle = AppUtils.getStringResource(R.string.change_pin)
            actions.add(
                    GuidedActionFields().apply {
                        this.a = 6L
                        this.c = changePinTitle
                        this.g = null
                        this.d = null
                        this.h = null
                        this.b = null
                        this.i = 2
                        this.j = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                        this.k = InputType.TYPE_CLASS_NUMBER or
                                InputType.TYPE_NUMBER_VARIATION_PASSWORD
                        this.l = InputType.TYPE_CLASS_TEXT
                        this.m = InputType.TYPE_CLASS_NUMBER or
                                InputType.TYPE_NUMBER_VARIATION_PASSWORD
                        this.f = 112
                        this.n = 0
                        this.o = null
                    }
            )
            requireContext()
            val deletePinTitle = AppUtils.getStringResource(R.string.delete_pin)
            actions.add(
                    GuidedActionFields().apply {
                        this.a = 7L
                        this.c = deletePinTitle
                        this.g = null
                        this.d = null
                        this.h = null
                        this.b = null
                        this.i = 0
                        this.j = 524289
                        this.k = 524289
                        this.l = 1
                        this.m = 1
                        this.f = 112
                        this.n = 0
                        this.o = null
                    }
            )
        } else {
            requireContext()
            val setPinTitle = AppUtils.getStringResource(R.string.set_pin)
            actions.add(
                    GuidedActionFields().apply {
                        this.a = 4L
                        this.c = setPinTitle
                        this.g = null
                        this.d = null
                        this.h = null
                        this.b = null
                        this.i = 2
                        this.j = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                        this.k = InputType.TYPE_CLASS_NUMBER or
                                InputType.TYPE_NUMBER_VARIATION_PASSWORD
                        this.l = InputType.TYPE_CLASS_TEXT
                        this.m = InputType.TYPE_CLASS_NUMBER or
                                InputType.TYPE_NUMBER_VARIATION_PASSWORD
                        this.f = 112
                        this.n = 0
                        this.o = null
                    }
            )
        }

        // Bit 0 of the action flags marks a menu entry as checked
        requireContext()
        val guideTitle = getString(R.string.guide)
        // 0x70 with bit 0 cleared is still 0x70 (112), so the flags are 113 when menuGuide is true
        // and 112 otherwise; 112 is the value the plain entries use.
        val guideFlags = (if (permissions.menuGuide) 1 else 0) or (0x70 and 1.inv())
        val guide = GuidedActionFields().apply {
            this.a = 9L
            this.c = guideTitle
            this.g = null
            this.d = null
            this.h = null
            this.b = null
            this.i = 0
            this.j = 524289
            this.k = 524289
            this.l = 1
            this.m = 1
            this.f = guideFlags
            this.n = -1
            this.o = null
        }

        requireContext()
        val channelEditorTitle = getString(R.string.channel_editor)
        val channelEditorFlags = (if (permissions.menuChannelEditor) 1 else 0) or (0x70 and 1.inv())
        val channelEditor = GuidedActionFields().apply {
            this.a = 10L
            this.c = channelEditorTitle
            this.g = null
            this.d = null
            this.h = null
            this.b = null
            this.i = 0
            this.j = 524289
            this.k = 524289
            this.l = 1
            this.m = 1
            this.f = channelEditorFlags
            this.n = -1
            this.o = null
        }

        requireContext()
        val helpTitle = getString(R.string.help)
        val helpFlags = (if (permissions.menuHelp) 1 else 0) or (0x70 and 1.inv())
        val help = GuidedActionFields().apply {
            this.a = 11L
            this.c = helpTitle
            this.g = null
            this.d = null
            this.h = null
            this.b = null
            this.i = 0
            this.j = 524289
            this.k = 524289
            this.l = 1
            this.m = 1
            this.f = helpFlags
            this.n = -1
            this.o = null
        }

        requireContext()
        // Unlike the other three menu items, this one is built through a_2 and receives
        // !isActiveProfile() in c.
        val settings = GuidedActionFields.a_2().apply {
            this.a = 12L
            this.b = getString(R.string.settings)
            this.a(-1)
            this.b(permissions.menuSettings)
            this.c(!isActiveProfile())
        }.d()

        // The order matters because buildProfileEntity reads these items by index: 0 guide, 1
        // channel editor, 2 help, 3 settings.
        val menuActions = listOf(guide, channelEditor, help, settings)

        requireContext()
        val menuTitle = AppUtils.getStringResource(R.string.menu)
        val menuDescription = AppUtils.getStringResource(R.string.visible_main_menu_items)
        actions.add(
                GuidedActionFields().apply {
                    this.a = 8L
                    this.c = menuTitle
                    this.g = null
                    this.d = menuDescription
                    this.h = null
                    this.b = null
                    this.i = 0
                    this.j = 524289
                    this.k = 524289
                    this.l = 1
                    this.m = 1
                    this.f = 112
                    this.n = 0
                    // buildProfileEntity reads this list back through O(8L).o.
                    this.o = menuActions
                }
        )

        // The last entry's label reflects the mode: save for an existing profile, create for a new
        // one.
        val (title, description) = if (profile != null) {
            KeyValuePair(
                    AppUtils.getStringResource(R.string.save),
                    AppUtils.getStringResource(R.string.save_profile)
            )
        } else {
            KeyValuePair(
                    AppUtils.getStringResource(R.string.create),
                    AppUtils.getStringResource(R.string.create_new_profile)
            )
        }

        requireContext()
        actions.add(
                GuidedActionFields().apply {
                    this.a = 5L
                    this.c = title
                    this.g = null
                    this.d = description
                    this.h = null
                    this.b = null
                    this.i = 0
                    this.j = 524289
                    this.k = 524289
                    this.l = 1
                    this.m = 1
                    this.f = 112
                    this.n = 0
                    this.o = null
                }
        )

        requireContext()
        val cancelTitle = AppUtils.getStringResource(R.string.cancel)
        val cancelDescription = AppUtils.getStringResource(R.string.go_back)
        actions.add(
                GuidedActionFields().apply {
                    this.a = -1L
                    this.c = cancelTitle
                    this.g = null
                    this.d = cancelDescription
                    this.h = null
                    this.b = null
                    this.i = 0
                    this.j = 524289
                    this.k = 524289
                    this.l = 1
                    this.m = 1
                    this.f = 112
                    this.n = 0
                    this.o = null
                }
        )

        // Switching and deleting need a stored profile, and deletion is never offered for the
        // active profile.
        if (profile != null) {
            requireContext()
            val switchTitle = AppUtils.getStringResource(R.string.switch_str)
            val switchDescription = AppUtils.getStringResource(R.string.switch_to_this_profile)
            actions.add(
                    GuidedActionFields().apply {
                        this.a = 20L
                        this.c = switchTitle
                        this.g = null
                        this.d = switchDescription
                        this.h = null
                        this.b = null
                        this.i = 0
                        this.j = 524289
                        this.k = 524289
                        this.l = 1
                        this.m = 1
                        this.f = 112
                        this.n = 0
                        this.o = null
                    }
            )

            if (!isActiveProfile()) {
                requireContext()
                val deleteTitle = AppUtils.getStringResource(R.string.delete)
                val deleteDescription = AppUtils.getStringResource(R.string.delete_profile)
                actions.add(
                        GuidedActionFields().apply {
                            this.a = 21L
                            this.c = deleteTitle
                            this.g = null
                            this.d = deleteDescription
                            this.h = null
                            this.b = null
                            this.i = 0
                            this.j = 524289
                            this.k = 524289
                            this.l = 1
                            this.m = 1
                            this.f = 112
                            this.n = 0
                            this.o = null
                        }
                )
            }
        }
    }

    override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance {
        // Only the title changes with the mode; the description and breadcrumb are empty strings.
        val title = if (profile == null) {
            AppUtils.getStringResource(R.string.new_profile)
        } else {
            AppUtils.getStringResource(R.string.edit_profile)
        }

        return GuidanceStylist.Guidance(
                title,
                "",
                "",
                ContextResources.getDrawable(
                        requireActivity(),
                        R.drawable.ic_baseline_manage_accounts_24
                )
        )
    }

    override fun onGuidedActionClicked(action: GuidedAction) {
        // Assumes every clicked action is a GuidedActionFields; any other type throws
        // ClassCastException here.
        action as GuidedActionFields
        if (action.a == -1L) {
            // Cancel finishes the hosting activity without building or saving anything.
            requireActivity().finish()
        } else if (action.a == 5L) {
            val new = buildProfileEntity()

            // The check is kept even though the compiler treats name as never null.
            @Suppress("SENSELESS_COMPARISON")
            if (new.name?.isNotEmpty() == true) {
                // Logs only whether a pin exists, never its value.
                Logger.d("New pin = ${if (new.pin == null) "null" else "<hidden>"}")

                // Persistence runs off the main thread, with 5, this fragment and the entity
                // passed to DispatchTask.
                AppExecutors.io.submit(DispatchTask(5, this, new))
            } else {
                // An empty name blocks saving and shows a short toast instead.
                Toast.makeText(
                        context,
                        R.string.profile_name_error,
                        Toast.LENGTH_SHORT
                ).show()
            }
        } else if (action.a == 7L) {
            pinDeleted = true

            // h on entry 6 is cleared before buildProfileEntity reads d ?: h from that same entry.
            val pinAction = O(6L)
            pinAction?.h = null

            // Rebuilding keeps the edits made so far, such as name and toggles; with pinDeleted
            // set, the pin comes out null unless a new one was typed.
            profile = buildProfileEntity()
            permissions = profile?.getProfilePermissions() ?: permissions

            // After this, any rebuild of the actions takes the set-pin branch because pinDeleted
            // is now true.
            refreshActions()
        } else if (action.a == 1L) {
            // New admin state; turning admin on sets f to false for entry 3, and f on entry 2 can
            // only become true when admin is off and create is on.
            val newValue = action.b()

            val createChannels = O(3L)
            if (createChannels != null) {
                createChannels.f(!newValue)

                val editChannels = O(2L)
                editChannels?.f(createChannels.b() && !newValue)
            }

            // Both dependent entries are notified even when O(3L) returned null.
            notifyActionChanged(3L)
            notifyActionChanged(2L)
        } else if (action.a == 3L) {
            // The edit-channels entry follows the create-channels value directly.
            val newValue = action.b()

            val editChannels = O(2L)
            editChannels?.f(newValue)

            notifyActionChanged(2L)
        } else if (action.a == 20L) {
            // Returns early in create mode; entry 20 is only added when a profile exists.
            val profile = this.profile ?: return

            // Switching runs as a ChannelSyncTask with mode 1 on the io executor.
            AppExecutors.io.submit(ChannelSyncTask(1, profile, this))
        } else if (action.a == 21L) {
            val profile = this.profile ?: return
            // The dialog receives the profile through its arguments bundle and is hosted by this
            // fragment's child fragment manager.
            DeleteProfileDialogFragment().apply {
                val args = Bundle()
                args.putProfile(profile)
                arguments = args
            }.show(
                    this.childFragmentManager,
                    "DeleteProfileDialogFragment"
            )
        }
    }

    fun buildProfileEntity(): ProfileEntity {
        val isAdmin = O(1L)?.b() ?: false
        // || binds looser than ?:, so this is isAdmin || (O(3L)?.b() ?: false); admin on forces
        // true regardless of the toggle.
        var createChannels = isAdmin || O(3L)?.b() ?: false
        // Example: admin off, create off gives false even if the edit toggle is on; admin off,
        // create on gives the edit toggle's value.
        val editChannels = isAdmin || createChannels && O(2L)?.b() ?: false

        // Prefers d over h from entry 0, and falls back to an empty string, which save then
        // rejects.
        val name = O(0L)?.let {
            it.d ?: it.h
        }?.toString() ?: ""

        val menu = O(8L)?.o

        // If the menu entry or its list is missing, every menu item defaults to visible.
        val settings = menu?.get(3)?.b() ?: true
        val editor = menu?.get(1)?.b() ?: true
        val help = menu?.get(2)?.b() ?: true
        val guide = menu?.get(0)?.b() ?: true

        val profilePermissions = ProfilePermissions(
                isAdmin,
                editChannels,
                createChannels,
                settings,
                editor,
                help,
                guide
        )

        // Takes the set-pin value if entry 4 exists; otherwise it takes the change-pin value only
        // when that value is not blank, and null otherwise.
        val pin = O(4L)?.let {
            it.d ?: it.h
        }?.toString() ?: if (O(6L)?.let {
                    it.d ?: it.h
                }?.toString()?.isNotBlank() == true) {
            O(6L)?.let {
                it.d ?: it.h
            }?.toString()
        } else {
            null
        }

        Logger.d("Generate profile pin = ${if (pin == null) "null" else "<hidden>"}")

        // A typed pin is stored hashed, a deleted pin becomes null, and otherwise the existing
        // stored value is kept unchanged.
        val finalPin = when {
            // Stores String.hashCode as decimal text; for example, "1234" becomes "1509442".
            pin != null -> pin.hashCode().toString()
            pinDeleted -> null
            else       -> profile?.pin
        }

        Logger.d("Generate profile after pin = ${if (finalPin == null) "null" else "<hidden>"}")

        // Permissions are stored as text from the serializer's toJson, and imageUrl carries over
        // from the existing profile or becomes an empty string.
        return ProfileEntity(
                name,
                AppUtils.serializerFor(ProfilePermissions::class.java).toJson(
                        profilePermissions
                ),
                profile?.imageUrl ?: "",
                finalPin
        ).apply {
            // A new profile gets id 0L; an edited one keeps its id so the save targets the same
            // record.
            id = profile?.id ?: 0L
        }
    }

    fun isActiveProfile(): Boolean {
        // True when this profile's id matches the owner id, or whenever the owner id is -1L; in
        // that second case a new profile (null id) also counts as active.
        return profile?.id == AppSettings.getOwnerProfileId2() ||
                AppSettings.getOwnerProfileId2() == -1L
    }

}
