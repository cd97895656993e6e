/*
 * Shows a checklist built from three parallel argument arrays of library names, ids and types,
 * plus two sync toggles, Next and Cancel. Ticking a library adds its id to selectedLibraries, and
 * the two toggles flip AppSettings values at once. Next splits the ticked ids into TV and movie
 * sets by the type text and stores them in the Plex or Emby settings, picked by the server type.
 * It then clears both sync times and pushes ChannelCreationGuidedStep with the joined library
 * names and the removeCustom flag.
 */
package app.settings

import android.os.Bundle
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction
import app.media.EmbyServerSettings
import app.media.PlexServerSettings
import app.media.ServerRepository
import app.settings2.AppSettings
import app.settings2.StringPref
import g8.getStringResource
import prirelor.quasi.tv.R

/**
 * Multi-select chooser for the TV and movie libraries of the selected server.
 */
class LibraryChooserFragment : GuidedStepSupportFragment() {

    /**
     * Used only as the guidance breadcrumb, so the default text shows there when no name is
     * stored.
     */
    private val serverName: String by StringPref("server_name", "No Server Found")
    /**
     * The three argument arrays (the keys BackgroundTask writes) are parallel: entry i of names,
     * keys and types describes the same library. Their lengths must match, or the index lookups
     * below throw. A missing argument gives an empty list.
     */
    private val libraryNames: List<String> by lazy {
        requireArguments().getStringArray("names").orEmpty().toList()
    }
    /**
     * Holds library ids (read from "keys"). Entries here are what is stored in
     * selectedLibraries.
     */
    val serverNames: List<String> by lazy {
        requireArguments().getStringArray("keys").orEmpty().toList()
    }
    /**
     * Matched by substring on Next: a type containing "show" goes to TV and one containing "movie"
     * goes to movies. A type with neither goes into no section list, but its name still appears in
     * the joined "libraryName" text.
     */
    private val libraryTypes: List<String> by lazy {
        requireArguments().getStringArray("types").orEmpty().toList()
    }
    /**
     * Starts with the server's current libraries ("selectedKeys"), empty when none. A later
     * rebuild keeps the ticks made so far.
     */
    val selectedLibraries: MutableSet<String> by lazy {
        requireArguments().getStringArray("selectedKeys").orEmpty().toMutableSet()
    }
    /**
     * False when the argument is absent. It is passed on unchanged to ChannelCreationGuidedStep.
     */
    private val removeCustom: Boolean by lazy { requireArguments().getBoolean("removeCustom") }

    /**
     * Negative ids cannot clash with library rows, whose ids are the indexes 0 to n-1.
     */
    private companion object {
        private const val ACTION_CANCEL = -1L
        private const val ACTION_OK = -2L
        private const val TOGGLE_PLAYLISTS = -3L
        private const val TOGGLE_COLLECTIONS = -4L
    }

    /**
     * Each library row's id is its index in the parallel lists, and onGuidedActionClicked relies
     * on that to map a click back to a key. CHECKBOX_CHECK_SET_ID makes every row an independent
     * checkbox rather than part of a radio group.
     */
    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        // Create checkboxes for each library
        libraryNames.forEachIndexed { index, library ->
            val hasChecked = selectedLibraries.contains(serverNames[index])

            actions.add(
                GuidedAction.Builder(requireContext())
                    .id(index.toLong())
                    .title(library)
                    .checked(hasChecked)
                    .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
                    .build()
            )
        }

        // The checked state comes from the stored pref rather than from selectedLibraries, so it
        // always matches AppSettings when the list is rebuilt.
        actions.add(
            GuidedAction.Builder(requireContext())
                .id(TOGGLE_PLAYLISTS)
                .title(R.string.playlists.getStringResource())
                .checked(AppSettings.syncPlaylists)
                .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
                .build()
            )

        actions.add(
            GuidedAction.Builder(requireContext())
                .id(TOGGLE_COLLECTIONS)
                .title(R.string.collections.getStringResource())
                .checked(AppSettings.syncCollections)
                .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
                .build()
            )

        // hasNext marks this row as leading to a further step.
        actions.add(
            GuidedAction.Builder(requireContext())
                .id(ACTION_OK)
                .title(R.string.next.getStringResource())
                .description(R.string.continue_setup.getStringResource())
                .hasNext(true)
                .build()
            )

        actions.add(
            GuidedAction.Builder(requireContext())
                .id(ACTION_CANCEL)
                .title(R.string.cancel.getStringResource())
                .description(R.string.go_back.getStringResource())
                .build()
        )
    }

    override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance {
        val title = R.string.choose_library_title.getStringResource()
        val breadcrumb = serverName
        val description = R.string.choose_library_description.getStringResource()
        return GuidanceStylist.Guidance(title, description, breadcrumb, null)
    }

    /**
     * The fixed negative ids are checked first, and any other id is taken as a library index.
     */
    override fun onGuidedActionClicked(action: GuidedAction) {
        // Cancel - go back
        if (action.id == ACTION_CANCEL) {
            parentFragmentManager.popBackStack()
            return
        }

        // Continue - finalize selection and proceed
        if (action.id == ACTION_OK) {
            // With nothing ticked, Next does nothing and the screen stays open. The playlist and
            // collection toggles do not count as a selection.
            if (selectedLibraries.isEmpty())
                return

            // Example: keys [a, b, c], types [show, movie, artist] and selected {a, c} give TV
            // [a], movies [] and the names of a and c joined as "A, C".
            val tvLibraries = serverNames.filterIndexed { index, _ ->
                selectedLibraries.contains(serverNames[index]) && libraryTypes[index].contains("show")
            }
            val movieLibraries = serverNames.filterIndexed { index, _ ->
                selectedLibraries.contains(serverNames[index]) && libraryTypes[index].contains("movie")
            }

            // Create a bundle with selected library names
            val selectedLibraryNamesList = libraryNames.filterIndexed { index, _ ->
                selectedLibraries.contains(serverNames[index])
            }
            val selectedLibraryNamesString = selectedLibraryNamesList
                .joinToString(", ")

            val bundle = Bundle().apply {
                putString("libraryName", selectedLibraryNamesString)
                putBoolean("removeCustom", removeCustom)
            }

            // Sets drop duplicate ids before they are stored. The per-server settings take lists,
            // while the shared key fields take sets.
            val tvSections = tvLibraries.toSet()
            val movieSections = movieLibraries.toSet()

            // Any other server type stores no sections, but the sync times are still reset and the
            // flow still moves on.
            when (ServerRepository.getServerType2()) {
                "plex" -> {
                    // With no current Plex settings object, the safe calls skip these writes and
                    // only the static key sets change.
                    PlexServerSettings.current?.sectionIds = tvSections.toList()
                    PlexServerSettings.current?.extraSectionIds = movieSections.toList()
                    PlexServerSettings.tvSectionKeys = tvSections
                    PlexServerSettings.movieSectionKeys = movieSections
                }
                "jellyfin", "emby", "embyConnect" -> {
                    EmbyServerSettings.current?.showLibraryIds = tvSections.toList()
                    EmbyServerSettings.current?.movieLibraryIds = movieSections.toList()
                    EmbyServerSettings.tvSectionKeys = tvSections
                    EmbyServerSettings.movieSectionKeys = movieSections
                }
            }

            // Reset sync timestamps
            AppSettings.lastMovieSync = 0L
            // Both times go to zero because the library set has just changed.
            AppSettings.lastTvSync = 0L

            // Continue with channel creation
            GuidedStepSupportFragment.add(parentFragmentManager, ChannelCreationGuidedStep().apply {
                // The new step is added on top, so going back from it returns here with the ticks
                // kept.
                arguments = bundle
            })
            return
        }

        // Toggle playlists
        if (action.id == TOGGLE_PLAYLISTS) {
            // This flips the stored value instead of copying the checkbox state, and Cancel does
            // not undo it.
            AppSettings.syncPlaylists = !AppSettings.syncPlaylists
            return
        }

        // Toggle collections
        if (action.id == TOGGLE_COLLECTIONS) {
            AppSettings.syncCollections = !AppSettings.syncCollections
            return
        }

        // Toggle library selection
        val librarySelected = serverNames[action.id.toInt()]
        if (action.isChecked)
            selectedLibraries.add(librarySelected)
        else
            selectedLibraries.remove(librarySelected)
    }
}
