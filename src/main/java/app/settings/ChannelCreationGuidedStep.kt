/*
 * Builds a guided-step screen where the user tunes channel creation: a minimum and a maximum show
 * count, each picked from a sub-action list, a checkbox for including movies, and finish, skip and
 * cancel buttons. Picks are written straight to AppSettings as they happen, so finish and skip
 * only open ProgressFragment. They pass on removeCustom, and skip also passes skipPremade.
 * Sub-action ids are offset from two base values, so a click maps back to a position in
 * minLimitValues or maxLimitValues.
 */
package app.settings

import android.os.Bundle
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction
import guidedstep.GuidedActionFields
import g8.AppUtils
import prirelor.quasi.tv.R
import app.settings2.AppSettings

class ChannelCreationGuidedStep : GuidedStepSupportFragment() {

    /**
     * Adds six top-level actions in display order: minimum limit, maximum limit, include movies,
     * finish, skip and cancel. The first two carry a nested list built from the companion's value
     * lists.
     */
    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        // Action flags: 0x70 is the default set, bit 0 marks the action as checked
        requireContext()
        GuidedActionFields().apply {
            a = 1L
            c = minShowLimitTitle
            g = null
            d = minShowLimitDescription
            h = null
            b = null
            i = 0
            j = 524289
            k = 524289
            l = 1
            m = 1
            f = 114
            n = 0
            o = minLimitValues.mapIndexed { index, value ->
                requireContext()
                // The six minimum entries get ids 10000 to 10005, so subtracting the base in
                // onSubGuidedActionClicked recovers the list index.
                val id = MIN_SHOW_LIMIT_EDIT_ID_START + index
                // A zero minimum is shown as the no-limit string instead of the digit 0.
                val title = if (value == 0L) AppUtils.getStringResource(R.string.no_limit) else value.toString()
                // Only the entry equal to the current AppSettings.minShows starts checked; if the
                // setting matches no listed value, none is checked.
                val isChecked = value.toInt() == AppSettings.minShows
                GuidedActionFields().apply {
                    a = id
                    c = title
                    g = null
                    d = null
                    h = null
                    b = null
                    i = 0
                    j = 524289
                    k = 524289
                    l = 1
                    m = 1
                    // With the existing flag set, a checked entry gives 1 or 0x70 = 0x71 (113) and
                    // an unchecked one 0x70 (112), since 0x70 already has bit 0 clear.
                    f = (if (isChecked) 1 else 0) or (0x70 and 1.inv())
                    n = 1
                    o = null
                }
            }
        }.also {
            actions.add(it)
        }
        requireContext()
        GuidedActionFields().apply {
            a = 2L
            c = maxShowLimitTitle
            g = null
            d = maxShowLimitDescription
            h = null
            b = null
            i = 0
            j = 524289
            k = 524289
            l = 1
            m = 1
            f = 114
            n = 0
            o = maxLimitValues.mapIndexed { index, value ->
                requireContext()
                // The six maximum entries get ids 20000 to 20005, kept well apart from the minimum
                // range.
                val id = MAX_SHOW_LIMIT_EDIT_ID_START + index
                // The first maximum is Int.MAX_VALUE held as a Long. It is shown as no limit, and
                // toInt turns it back into exactly Int.MAX_VALUE when compared or saved.
                val title = if (value == Int.MAX_VALUE.toLong()) AppUtils.getStringResource(R.string.no_limit) else value.toString()
                val isChecked = value.toInt() == AppSettings.maxShows
                GuidedActionFields().apply {
                    a = id
                    c = title
                    g = null
                    d = null
                    h = null
                    b = null
                    i = 0
                    j = 524289
                    k = 524289
                    l = 1
                    m = 1
                    f = (if (isChecked) 1 else 0) or (0x70 and 1.inv())
                    n = 2
                    o = null
                }
            }
        }.also {
            actions.add(it)
        }
        requireContext()
        GuidedActionFields().apply {
            a = 3L
            c = includeMoviesTitle
            g = null
            d = includeMoviesDescription
            h = null
            b = null
            i = 0
            j = 524289
            k = 524289
            l = 1
            m = 1
            // The checkbox starts from the saved AppSettings.schedulerIncludeMovies value, using
            // the same bit-0 rule as the limit entries.
            f = (if (AppSettings.schedulerIncludeMovies) 1 else 0) or (0x70 and 1.inv())
            // -1 is the checkbox check set
            n = -1
            o = null
        }.also {
            actions.add(it)
        }
        requireContext()
        GuidedActionFields().apply {
            a = 0L
            c = doneTitle
            g = null
            d = doneDescription
            h = null
            b = null
            i = 0
            j = 524289
            k = 524289
            l = 1
            m = 1
            f = 116
            n = 0
            o = null
        }.also {
            actions.add(it)
        }
        requireContext()
        GuidedActionFields().apply {
            a = -2L
            c = skipTitle
            g = null
            d = skipDescription
            h = null
            b = null
            i = 0
            j = 524289
            k = 524289
            l = 1
            m = 1
            f = 116
            n = 0
            o = null
        }.also {
            actions.add(it)
        }
        requireContext()
        GuidedActionFields().apply {
            a = -1L
            c = cancelTitle
            g = null
            d = cancelDescription
            h = null
            b = null
            i = 0
            j = 524289
            k = 524289
            l = 1
            m = 1
            f = 112
            n = 0
            o = null
        }.also {
            actions.add(it)
        }
    }

    override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance {
        // The library name from the arguments appears as the breadcrumb; a missing key or missing
        // bundle gives an empty string.
        return GuidanceStylist.Guidance(title, description, arguments?.getString(LIBRARY_NAME) ?: "", null)
    }

    override fun onGuidedActionClicked(action: GuidedAction) {
        // Cancel pops this step, finish and skip both push ProgressFragment, and the movies
        // checkbox saves its new checked state at once.
        when (action.id) {
            -1L -> parentFragmentManager.popBackStack()
            -2L -> {
                // removeCustom defaults to true both when the key is absent and when the fragment
                // has no arguments at all.
                val removeCustom = arguments?.getBoolean("removeCustom", true) ?: true
                GuidedStepSupportFragment.add(parentFragmentManager, ProgressFragment().apply {
                    arguments = Bundle().apply {
                        putBoolean("removeCustom", removeCustom)
                        // Only the skip path sets skipPremade, so after finish the key is absent
                        // from ProgressFragment's arguments.
                        putBoolean("skipPremade", true)
                    }
                })
            }
            0L -> {
                val removeCustom = arguments?.getBoolean("removeCustom", true) ?: true
                GuidedStepSupportFragment.add(parentFragmentManager, ProgressFragment().apply {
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
        // The higher base is tested first, because every maximum id (20000 and up) is also at
        // least 10000. For example, id 20003 gives index 3 and sets maxShows to 15, while id 10002
        // gives index 2 and sets minShows to 4.
        if (action.id >= MAX_SHOW_LIMIT_EDIT_ID_START) {
            val index = action.id - MAX_SHOW_LIMIT_EDIT_ID_START
            AppSettings.maxShows = maxLimitValues[index.toInt()].toInt()
        } else if (action.id >= MIN_SHOW_LIMIT_EDIT_ID_START) {
            val index = action.id - MIN_SHOW_LIMIT_EDIT_ID_START
            AppSettings.minShows = minLimitValues[index.toInt()].toInt()
        }
        // Returning true asks the leanback base class to collapse the sub-action list after any
        // pick, including ids below both bases that change nothing.
        return true
    }

    companion object {
        private const val LIBRARY_NAME = "libraryName"

        /**
         * The bases are 10000 apart, far more than the six entries each list holds, so the two id
         * ranges cannot overlap.
         */
        private const val MIN_SHOW_LIMIT_EDIT_ID_START = 10000L
        private const val MAX_SHOW_LIMIT_EDIT_ID_START = 20000L

        /**
         * A value's position in this list is its sub-action index, so reordering the list changes
         * which value an id maps to.
         */
        @JvmField
        val minLimitValues = listOf(0L, 2L, 4L, 6L, 8L, 10L)

        /**
         * Int.MAX_VALUE as the first entry stands for no upper limit and is labelled that way in
         * the action list.
         */
        @JvmField
        val maxLimitValues = listOf(Int.MAX_VALUE.toLong(), 5L, 10L, 15L, 20L, 25L)

        /**
         * Each string getter looks the resource up again on every read rather than caching it.
         */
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
