package app.settings

import android.os.Bundle
import androidx.leanback.app.GuidedStepSupportFragment as n_2
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction
import g8.AppUtils
import prirelor.quasi.tv.R
import app.settings2.AppSettings

class ChannelCreationGuidedStep : n_2() {

    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        requireContext()
        GuidedAction.Builder(requireContext())
            .id(1L)
            .title(minShowLimitTitle)
            .description(minShowLimitDescription)
            .multilineDescription(true)
            // Each option's id is MIN_SHOW_LIMIT_EDIT_ID_START plus its list index. For example,
            // value 6 at index 3 gets id 10003, and X turns that id back into an index.
            .subActions(minLimitValues.mapIndexed { index, value ->
                requireContext()
                val id = MIN_SHOW_LIMIT_EDIT_ID_START + index
                // A minimum of 0 is the no-limit choice, so it shows the no_limit string instead
                // of the number.
                val title = if (value == 0L) AppUtils.getStringResource(R.string.no_limit) else value.toString()
                // Only the option equal to the stored pref is checked. If the pref matches no
                // listed value, no option is checked.
                val isChecked = value.toInt() == AppSettings.minShows
                GuidedAction.Builder(requireContext())
                    .id(id)
                    .title(title)
                    .checked(isChecked)
                    .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
                    .build()
            })
            .build().also {
            actions.add(it)
        }
        // The requireContext() result is unused. The call throws if the fragment has no context,
        // so actions are only built while it has one.
        requireContext()
        GuidedAction.Builder(requireContext())
            .id(2L)
            .title(maxShowLimitTitle)
            .description(maxShowLimitDescription)
            .multilineDescription(true)
            .subActions(maxLimitValues.mapIndexed { index, value ->
                requireContext()
                val id = MAX_SHOW_LIMIT_EDIT_ID_START + index
                // Int.MAX_VALUE is the no-limit maximum. toInt() returns it unchanged, so it can
                // still equal maxShowsPref.
                val title = if (value == Int.MAX_VALUE.toLong()) AppUtils.getStringResource(R.string.no_limit) else value.toString()
                val isChecked = value.toInt() == AppSettings.maxShows
                GuidedAction.Builder(requireContext())
                    .id(id)
                    .title(title)
                    .checked(isChecked)
                    .checkSetId(2)
                    .build()
            })
            .build().also {
            actions.add(it)
        }
        requireContext()
        GuidedAction.Builder(requireContext())
            .id(3L)
            .title(includeMoviesTitle)
            .description(includeMoviesDescription)
            .checked(AppSettings.schedulerIncludeMovies)
            // -1 is the checkbox check set
            .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
            .build().also {
            actions.add(it)
        }
        requireContext()
        GuidedAction.Builder(requireContext())
            .id(0L)
            .title(doneTitle)
            .description(doneDescription)
            .hasNext(true)
            .build().also {
            actions.add(it)
        }
        requireContext()
        GuidedAction.Builder(requireContext())
            .id(-2L)
            .title(skipTitle)
            .description(skipDescription)
            .hasNext(true)
            .build().also {
            actions.add(it)
        }
        requireContext()
        GuidedAction.Builder(requireContext())
            .id(-1L)
            .title(cancelTitle)
            .description(cancelDescription)
            .build().also {
            actions.add(it)
        }
    }

    override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance {
        // A missing library name falls back to an empty string rather than null.
        return GuidanceStylist.Guidance(title, description, arguments?.getString(LIBRARY_NAME) ?: "", null)
    }

    override fun onGuidedActionClicked(action: GuidedAction) {
        // Ids 1 and 2, the two limit lists, have no branch here. Their options are handled in X.
        when (action.id) {
            -1L -> parentFragmentManager.popBackStack()
            -2L -> {
                // removeCustom defaults to true when there are no arguments or the key is absent,
                // and it is passed on unchanged.
                val removeCustom = arguments?.getBoolean("removeCustom", true) ?: true
                n_2.add(parentFragmentManager, ProgressFragment().apply {
                    arguments = Bundle().apply {
                        putBoolean("removeCustom", removeCustom)
                        // Only the skip path sets skipPremade. The done path leaves it out.
                        putBoolean("skipPremade", true)
                    }
                })
            }
            0L -> {
                val removeCustom = arguments?.getBoolean("removeCustom", true) ?: true
                n_2.add(parentFragmentManager, ProgressFragment().apply {
                    arguments = Bundle().apply {
                        putBoolean("removeCustom", removeCustom)
                    }
                })
            }
            3L -> {
                AppSettings.schedulerIncludeMovies = action.isChecked
            }
        }
    }

    override fun onSubGuidedActionClicked(action: GuidedAction): Boolean {
        // The higher range is tested first because every id from 20000 up also passes the 10000
        // test. Each list has six values, so the ranges never meet. For example, id 20003 gives
        // index 3 and a maxShowsPref of 15. Top-level ids from -2 to 3 are below both ranges and
        // are ignored.
        if (action.id >= MAX_SHOW_LIMIT_EDIT_ID_START) {
            val index = action.id - MAX_SHOW_LIMIT_EDIT_ID_START
            AppSettings.maxShows = maxLimitValues[index.toInt()].toInt()
        } else if (action.id >= MIN_SHOW_LIMIT_EDIT_ID_START) {
            val index = action.id - MIN_SHOW_LIMIT_EDIT_ID_START
            AppSettings.minShows = minLimitValues[index.toInt()].toInt()
        }
        return true
    }

    companion object {
        private const val LIBRARY_NAME = "libraryName"

        private const val MIN_SHOW_LIMIT_EDIT_ID_START = 10000L
        private const val MAX_SHOW_LIMIT_EDIT_ID_START = 20000L

        @JvmField
        val minLimitValues = listOf(0L, 2L, 4L, 6L, 8L, 10L)

        @JvmField
        val maxLimitValues = listOf(Int.MAX_VALUE.toLong(), 5L, 10L, 15L, 20L, 25L)

        private val title
            get() = AppUtils.getStringResource(R.string.channel_creation_title)

        private val description
            get() = AppUtils.getStringResource(R.string.channel_creation_description)

        private val minShowLimitTitle
            get() = AppUtils.getStringResource(R.string.channel_creation_min_show_limit)

        private val minShowLimitDescription
            get() = AppUtils.getStringResource(R.string.channel_creation_min_show_limit_description)

        private val maxShowLimitTitle
            get() = AppUtils.getStringResource(R.string.channel_creation_max_show_limit)

        private val maxShowLimitDescription
            get() = AppUtils.getStringResource(R.string.channel_creation_max_show_limit_description)

        private val includeMoviesTitle
            get() = AppUtils.getStringResource(R.string.include_movies)

        private val includeMoviesDescription
            get() = AppUtils.getStringResource(R.string.create_movie_channels)

        private val doneTitle
            get() = AppUtils.getStringResource(R.string.finish)

        private val doneDescription
            get() = AppUtils.getStringResource(R.string.create_channels)

        private val skipTitle
            get() = AppUtils.getStringResource(R.string.skip)

        private val skipDescription
            get() = AppUtils.getStringResource(R.string.skip_premade_channels)

        private val cancelTitle
            get() = AppUtils.getStringResource(R.string.cancel)

        private val cancelDescription
            get() = AppUtils.getStringResource(R.string.go_back)
    }
}
