/*
 * Exercises the channel editor over a small synced library: one show, one movie and a built-in
 * channel, all inserted in setUp. Actions are fired by clicking cards in adapter row 0. Actions
 * that start the channel list or search activity are followed by building that activity by hand
 * from the started intent. Dialogs are found in the relevant child fragment manager and confirmed
 * with their positive button. Every check polls the database or the editor's rows with waitFor,
 * because both are updated in the background. Tests cover creating, renaming and removing a
 * channel, the Pro limit, adding and removing through search, and filtering and hiding.
 */
package prirelor.quasi.tv.ui.editor

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ListRow
import androidx.test.core.app.ApplicationProvider
import app.actions.ChannelFilterDialogFragment
import app.actions.ChannelNameDialogFragment
import app.actions.ChannelRemoveDialogFragment
import app.actions.ChannelScheduleDialogFragment
import app.actions.UpgradeDialogFragment
import app.channelactions.ChannelAction
import app.media.PlexMediaSource
import app.media.PlexServerSettings
import app.settings.UpgradeFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.data.database.entity.ChannelEntity
import prirelor.quasi.tv.data.database.entity.MovieEntity
import prirelor.quasi.tv.data.database.entity.ShowEntity
import prirelor.quasi.tv.data.database.entity.StudioEntity
import prirelor.quasi.tv.data.model.ChannelRules
import prirelor.quasi.tv.data.model.Movie
import prirelor.quasi.tv.data.model.Show
import prirelor.quasi.tv.ui.channels.ChannelListActivity
import prirelor.quasi.tv.ui.channels.ChannelListFragment
import prirelor.quasi.tv.ui.channels.ChannelListItem
import prirelor.quasi.tv.ui.search.QuasiSearchFragment
import prirelor.quasi.tv.ui.search.SearchActivity
import stubs.billing.PlayBillingStandIn
import testsupport.offMain
import testsupport.waitFor
import testsupport.resetDatabase

/** From the channel editor with a synced library: its action row, the channel list's modes, the search and their dialogs. */
@RunWith(RobolectricTestRunner::class)
class ChannelEditorActionsTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * The getter fetches the database instance on every access, so it picks up the instance after
     * resetDatabase.
     */
    private val db get() = QuasiDatabase.getInstance(context)
    /**
     * Both are set by openEditor, and every helper that reads rows must run after it.
     */
    private lateinit var editor: ChannelEditorActivity
    private lateinit var rows: ChannelEditorFragment

    @Before
    fun setUp() {
        resetDatabase(context)
        // Filter 0 shows every channel, so the row names below do not depend on a previous test's
        // filter.
        prefs.SettingsHolder.settings.edit().putInt("channelEditor_filter", 0).commit()
        // An active Plex media source is set because the editor's cards read from it.
        PlexServerSettings.current = PlexMediaSource("localhost", 32400, "token", false, listOf(), listOf())
        offMain {
            val studio = db.getStudioDao().insertAndGetId(StudioEntity("Studio"))
            db.getShowDao().insertShow(ShowEntity("s1", "News Hour", "k1", studio, 2020, ""))
            db.getMovieDao().insertMovie(MovieEntity("m1", "Big Film", "k2", 2021, "PG", ""))
            // This is the only channel at the start, so a fresh editor shows the single row "Built
            // in".
            db.getChannelDao().insert(ChannelEntity("Built in", ChannelRules().toJson2(), false))
        }
    }

    @After
    fun tearDown() {
        // Resetting the billing class keeps the Pro purchase made in the eleventh-channel test out
        // of the other tests.
        PlayBillingStandIn.reset()
        PlexServerSettings.current = null
        resetDatabase(context)
    }

    private fun channels() = offMain { db.getChannelDao().getChannelList() }
    /**
     * Row 0 is the action row that action() reads, so names start at index 1, and only ListRows
     * with a header count.
     */
    private fun rowNames() = (1 until rows.adapter.size()).mapNotNull { (rows.adapter.get(it) as? ListRow)?.headerItem?.name }
    /**
     * single fails if no row, or more than one row, has that name.
     */
    private fun row(name: String) = (1 until rows.adapter.size()).map { rows.adapter.get(it) }.filterIsInstance<ListRow>().single { it.headerItem.name == name }
    private fun items(row: ListRow) = (0 until row.adapter.size()).map { row.adapter.get(it) }

    /**
     * This waits until the channel rows match the given names exactly, in order, so callers list
     * every channel they expect.
     */
    private fun openEditor(vararg names: String) {
        editor = Robolectric.buildActivity(ChannelEditorActivity::class.java).setup().get()
        rows = editor.supportFragmentManager.fragments.filterIsInstance<ChannelEditorFragment>().single()
        waitFor { rowNames() == names.toList() }
    }

    /**
     * The fragment's click listener is called directly, with null view holders, as if the card was
     * clicked.
     */
    private fun clickCard(item: Any, row: ListRow) = rows.onItemViewClickedListener.onItemClicked(null, item, null, row)
    /**
     * The action card is found by its ChannelAction id in row 0. The tests use 1 for a new
     * channel, 2 for remove, 3 for rename, 5 for hide and 6 for the filter.
     */
    private fun action(id: Int) { val actions = rows.adapter.get(0) as ListRow; clickCard(items(actions).first { (it as ChannelAction).id == id }, actions) }

    /**
     * The manager is a lambda so it is re-read on each poll. The wait ends only once a D fragment
     * has created its dialog, and single fails if two D fragments are present.
     */
    private inline fun <reified D : DialogFragment> dialog(crossinline manager: () -> FragmentManager): AlertDialog {
        waitFor { manager().fragments.any { it is D && it.dialog != null } }
        return manager().fragments.filterIsInstance<D>().single().dialog as AlertDialog
    }
    private fun AlertDialog.ok() = getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    /** The action opens the channel list in its mode; a click on the channel there returns the list's fragment. */
    private fun listAction(mode: Int, channel: String): ChannelListFragment {
        action(mode)
        // nextStartedActivity takes the intent the action started, and the mode must travel in it
        // as channelEditActionMode.
        val intent = shadowOf(editor).nextStartedActivity
        assertEquals(mode, intent.getIntExtra("channelEditActionMode", 0))
        // The list activity is built by hand from that intent, because the started intent is only
        // recorded, not launched.
        val list = Robolectric.buildActivity(ChannelListActivity::class.java, intent).setup().get()
        val fragment = list.supportFragmentManager.fragments.filterIsInstance<ChannelListFragment>().single()
        // This returns null while the adapter is unset or the channel is not listed yet.
        fun item() = fragment.adapter?.let { a -> (0 until a.size()).map { a.get(it) as ChannelListItem }.firstOrNull { it.friendlyName == channel } }
        waitFor { item() != null }
        // The fragment is returned so the caller can find the dialog that the click opens in its
        // childFragmentManager.
        fragment.onItemViewClickedListener.onItemClicked(null, item(), null, null)
        return fragment
    }

    @Test
    fun aChannelIsCreatedRenamedAndRemoved() {
        openEditor("Built in")
        action(1)
        dialog<ChannelNameDialogFragment> { rows.childFragmentManager }.apply { findViewById<EditText>(prirelor.quasi.tv.R.id.editText)!!.setText("Films"); ok() }
        // Two waits are needed: the database gets the channel first, and the editor's rows follow.
        waitFor { channels().any { it.name == "Films" && it.custom } }
        waitFor { rowNames() == listOf("Built in", "Films") }

        val rename = listAction(3, "Films")
        dialog<ChannelNameDialogFragment> { rename.childFragmentManager }.apply { findViewById<EditText>(prirelor.quasi.tv.R.id.editText)!!.setText("Movies"); ok() }
        waitFor { channels().map { it.name }.sorted() == listOf("Built in", "Movies") }

        // Once scheduled (an episode of its on the schedule), the channel goes with its schedule.
        val movies = channels().single { it.name == "Movies" }.id
        // The raw inserts go in by the tables' column order. The scheduled entry runs from 0 to
        // 1800000 ms, so its duration of 1800000 is 30 minutes.
        offMain { db.openHelper.writableDatabase.run {
            execSQL("INSERT INTO episode VALUES ('e1', 'News Hour', 't', 'u', '', 1, 1, 1800000, 's1', NULL, 1, 1, '')")
            execSQL("INSERT INTO scheduled_episodes (channelId, episodeId, startDate, endDate, duration) VALUES (?, 'e1', 0, 1800000, 1800000)", arrayOf(movies))
        } }
        val remove = listAction(2, "Movies")
        dialog<ChannelRemoveDialogFragment> { remove.childFragmentManager }.ok()
        waitFor { channels().map { it.name } == listOf("Built in") }
        // Removing the channel must also delete its scheduled episodes.
        assertEquals(0, offMain { db.getScheduledEpisodeDao().getForChannel(movies).size })
    }

    @Test
    fun anEleventhChannelNeedsTheProUpgrade() {
        // Nine channels plus the built-in one make ten before the new-channel action.
        offMain { (1..9).forEach { db.getChannelDao().insert(ChannelEntity("C$it", ChannelRules().toJson2(), true)) } }
        openEditor("Built in", *(1..9).map { "C$it" }.toTypedArray())
        action(1)
        // At ten channels, the new-channel action opens the upgrade dialog, and confirming it
        // shows UpgradeFragment with no name dialog and no new channel.
        dialog<UpgradeDialogFragment> { rows.childFragmentManager }.ok()
        waitFor { editor.supportFragmentManager.fragments.any { it is UpgradeFragment } }
        assertTrue(rows.childFragmentManager.fragments.none { it is ChannelNameDialogFragment })
        assertEquals(10, channels().size)

        // Pro bought there (the test's own purchase in the store stand-in) lets the eleventh in.
        val upgrades = editor.supportFragmentManager.fragments.filterIsInstance<UpgradeFragment>().single()
        // The upgrade's action with id 0 is clicked before the purchase is made in
        // PlayBillingStandIn. Popping the back stack returns to the editor, where the same action
        // now asks for a name.
        upgrades.onGuidedActionClicked(upgrades.findActionById(0L)!!)
        PlayBillingStandIn.purchase("prirelor.quasitv.unlimited_channels")
        editor.supportFragmentManager.popBackStackImmediate() // back to the editor
        action(1)
        dialog<ChannelNameDialogFragment> { rows.childFragmentManager }.apply { findViewById<EditText>(prirelor.quasi.tv.R.id.editText)!!.setText("Eleventh"); ok() }
        waitFor { channels().size == 11 }
    }

    @Test
    fun aShowAndAMovieFoundBySearchAreAddedAndRemoved() {
        offMain { db.getChannelDao().insert(ChannelEntity("Mine", ChannelRules().toJson2(), true)) }
        openEditor("Built in", "Mine")
        // The row's first card, a Show, is the one whose click starts SearchActivity.
        val add = items(row("Mine")).first() as Show
        clickCard(add, row("Mine"))
        val search = Robolectric.buildActivity(SearchActivity::class.java, shadowOf(editor).nextStartedActivity).setup().get()
        val fragment = search.supportFragmentManager.fragments.filterIsInstance<QuasiSearchFragment>().single()
        val results = fragment.childFragmentManager.fragments.filterIsInstance<RowsSupportFragment>().single()
        // This is empty until the results fragment has an adapter.
        fun resultRows() = results.adapter?.let { a -> (0 until a.size()).map { a.get(it) as ListRow } }.orEmpty() // set with the first results
        fun found(query: String, movie: Boolean): Any {
            fragment.presenter!!.onQueryTextSubmit(query)
            // The wait ends only when exactly one result row has items and it sits at the expected
            // index: 0 for shows, 1 for movies. The elvis expression applies before the
            // comparison, so a missing row counts as 0.
            waitFor { resultRows().count { it.adapter.size() > 0 } == 1 && resultRows().getOrNull(if (movie) 1 else 0)?.adapter?.size() ?: 0 > 0 }
            val row = resultRows()[if (movie) 1 else 0]
            // The first result is clicked and also returned, so the caller can check its name.
            return row.adapter.get(0).also { results.onItemViewClickedListener.onItemClicked(null, it, null, row) }
        }
        assertEquals("News Hour", (found("news", false) as Show).name)
        dialog<ChannelScheduleDialogFragment> { fragment.childFragmentManager }.ok()
        waitFor { channels().single { it.name == "Mine" }.channelRules.showIds == listOf("s1") }
        // Dismissing the open dialogs lets the next dialog() call find a single schedule dialog.
        fragment.childFragmentManager.fragments.filterIsInstance<DialogFragment>().forEach { it.dismissNow() }
        assertEquals("Big Film", (found("big film", true) as Movie).name)
        dialog<ChannelScheduleDialogFragment> { fragment.childFragmentManager }.ok()
        waitFor { channels().single { it.name == "Mine" }.channelRules.movieIds == listOf("m1") }

        // Three cards are the first card plus the scheduled show and movie.
        waitFor { items(row("Mine")).size == 3 }
        // Clicking a scheduled card opens the schedule dialog again, and confirming it removes
        // that item from the channel's rules.
        clickCard(items(row("Mine")).first { it is Show && it.id == "s1" }, row("Mine"))
        dialog<ChannelScheduleDialogFragment> { rows.childFragmentManager }.ok()
        waitFor { channels().single { it.name == "Mine" }.channelRules.showIds.isEmpty() }
        rows.childFragmentManager.fragments.filterIsInstance<DialogFragment>().forEach { it.dismissNow() }
        waitFor { items(row("Mine")).size == 2 }
        clickCard(items(row("Mine")).first { it is Movie }, row("Mine"))
        dialog<ChannelScheduleDialogFragment> { rows.childFragmentManager }.ok()
        waitFor { channels().single { it.name == "Mine" }.channelRules.movieIds.isEmpty() }
    }

    @Test
    fun theFilterPicksChannelsAndAPremadeChannelIsHidden() {
        offMain { db.getChannelDao().insert(ChannelEntity("Mine", ChannelRules().toJson2(), true)) }
        openEditor("Built in", "Mine")
        // Choice 2 keeps only "Built in", choice 1 only "Mine", and choice 0 both; ending on 0
        // restores the full list.
        for ((choice, names) in listOf(2 to listOf("Built in"), 1 to listOf("Mine"), 0 to listOf("Built in", "Mine"))) {
            action(6)
            dialog<ChannelFilterDialogFragment> { rows.childFragmentManager }.listView.performItemClick(null, choice, choice.toLong())
            waitFor { rowNames() == names }
        }

        // Mode 5 on "Built in" marks that channel hidden and leaves "Mine" visible.
        listAction(5, "Built in")
        waitFor { channels().single { it.name == "Built in" }.hidden }
        assertTrue(channels().none { it.name == "Mine" && it.hidden })
    }
}
