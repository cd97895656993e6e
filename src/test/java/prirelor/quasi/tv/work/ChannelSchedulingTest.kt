/*
 * Runs ChannelSchedulerWorker and CreateInitialChannelsWorker against a small hand-built library
 * and checks the rows they write. setUp builds that library in SQL: studio 1, shows a and b with
 * three half-hour episodes each, and a two-hour movie m stored as an episode row. Each test then
 * adds channels with given ChannelRules, runs the worker and reads the channel's schedule back.
 * WorkManager is set up with a SynchronousExecutor, so enqueue runs the work before it returns.
 * Every test body runs through offMain because Room refuses the main thread.
 */
package prirelor.quasi.tv.work

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.offMain
import testsupport.resetDatabase
import testsupport.setUpApp
import app.settings2.AppSettings
import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.data.model.ChannelRules

/** The scheduler as the startup chain runs it: ChannelSchedulerWorker over every channel. */
@RunWith(RobolectricTestRunner::class)
class ChannelSchedulingTest {
    private lateinit var context: Context
    private lateinit var db: QuasiDatabase
    /**
     * Durations in milliseconds: hour is 3_600_000 and half is 1_800_000.
     */
    private val hour = 3_600_000L
    private val half = hour / 2

    @Before
    fun setUp() {
        context = ApplicationProvider.getApplicationContext()
        setUpApp(context)
        resetDatabase(context)
        db = QuasiDatabase.getInstance(context)
        // With SynchronousExecutor, enqueue runs the worker on the calling thread, so
        // runScheduler's results can be read on the very next line.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            context, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        sql("INSERT INTO studio (name, id) VALUES ('Studio', 1)")
        for (show in listOf("a", "b")) {
            // The columns are positional, so these inserts depend on the table's column order; the
            // fourth value ties each show to studio 1.
            sql("INSERT INTO show VALUES ('$show', 'Show $show', 'k', 1, 2000, '')")
            for (ep in 1..3) episode("$show$ep", show, null, 1, ep.toLong(), half)
        }
        sql("INSERT INTO movie VALUES ('m', 'Movie', 'k', 2000, '', '')")
        // The movie has an episode row with an empty show id, season 0 and number 0, so the
        // scheduler can place it like an episode.
        episode("m", "", "m", 0, 0, 2 * hour)
    }

    @After
    fun tearDown() = resetDatabase(context)



    /**
     * The vararg is passed to execSQL as one bind array, in the order of the ? marks.
     */
    private fun sql(s: String, vararg args: Any?) = db.openHelper.writableDatabase.execSQL(s, args)

    /**
     * The column after the duration gets the show id for an episode but null for a movie, whose id
     * goes into the next column instead.
     */
    private fun episode(id: String, show: String, movie: String?, season: Long, number: Long, duration: Long) =
        sql("INSERT INTO episode VALUES (?, ?, 't', 'u', '', ?, ?, ?, ?, ?, 1, 1, '')",
            id, show, season, number, duration, if (movie == null) show else null, movie)

    /**
     * The id is read back by name, so channel names must be unique within a test.
     */
    private fun channel(name: String, rules: ChannelRules): Long {
        // Channels are written as custom (1) and not hidden (0), with their rules stored as
        // toJson2's JSON.
        sql("INSERT INTO channel (name, rules, custom, hidden) VALUES (?, ?, 1, 0)", name, rules.toJson2())
        return db.getChannelDao().getChannelByName(name)!!.id
    }

    private fun runScheduler() {
        WorkManager.getInstance(context).enqueue(OneTimeWorkRequest.from(ChannelSchedulerWorker::class.java))
    }

    private fun schedule(channelId: Long) = db.getScheduledEpisodeDao().getForChannel(channelId)

    @Test
    fun fillsTheNextDayInSequenceAndDropsWeekOldEntries() = offMain {
        val id = channel("Seq", ChannelRules(showIds = listOf("a"), order = listOf("a")))
        val now = System.currentTimeMillis()
        // Two old a1 entries: one ends eight days ago, the other six days ago.
        sql("INSERT INTO scheduled_episodes (channelId, episodeId, startDate, endDate, duration) VALUES (?, 'a1', ?, ?, ?)",
            id, now - 8 * 24 * hour - half, now - 8 * 24 * hour, half)
        sql("INSERT INTO scheduled_episodes (channelId, episodeId, startDate, endDate, duration) VALUES (?, 'a1', ?, ?, ?)",
            id, now - 6 * 24 * hour - half, now - 6 * 24 * hour, half)

        runScheduler()

        val entries = schedule(id)
        // The first remaining entry is the one that ended six days ago, so the one from eight days
        // ago was deleted and the newer one kept.
        assertEquals(now - 6 * 24 * hour, entries.first().endDate.time)
        val ahead = entries.drop(1)
        // The new entries reach at least a day past now.
        assertTrue(ahead.last().endDate.time >= now + 24 * hour)
        ahead.zipWithNext { x, y -> assertEquals(x.endDate, y.startDate) }
        // With order ["a"], the episodes repeat a1, a2, a3 in episode number order.
        assertEquals(listOf("a1", "a2", "a3", "a1", "a2", "a3"), ahead.take(6).map { it.episodeId })
    }

    @Test
    fun aSecondRunContinuesFromTheEndOfTheSchedule() = offMain {
        val id = channel("Seq", ChannelRules(showIds = listOf("a"), order = listOf("a")))
        runScheduler()
        val first = schedule(id)
        runScheduler()
        val second = schedule(id)
        second.zipWithNext { x, y -> assertEquals(x.endDate, y.startDate) }
        // The second run only appends: the first run's entries are left unchanged and form the
        // start of the new schedule, and the joins stay contiguous.
        assertEquals(first, second.take(first.size))
    }

    @Test
    fun moviesAreScheduledOnlyWhenTheChannelHasThem() = offMain {
        val shows = channel("Shows", ChannelRules(showIds = listOf("a", "b"), order = listOf("a", "b")))
        val both = channel("Both", ChannelRules(showIds = listOf("a"), movieIds = listOf("m"), order = listOf("a", "m")))
        runScheduler()
        assertTrue(schedule(shows).none { it.episodeId == "m" })
        assertTrue(schedule(shows).any { it.episodeId.startsWith("b") })
        // Only the channel whose rules list movie m gets it; the show-only channel still gets show
        // b alongside a.
        assertTrue(schedule(both).any { it.episodeId == "m" })
    }

    @Test
    fun shuffledChannelsAndChannelsWithNothingToScheduleFinish() = offMain {
        val empty = channel("Empty", ChannelRules())
        val shuffled = channel("Shuffled", ChannelRules(showIds = listOf("a", "b"), randomize = true, randomizeEps = true))
        runScheduler()
        // Empty rules give an empty schedule, and the run still finishes without failing.
        assertEquals(0, schedule(empty).size)
        val entries = schedule(shuffled)
        entries.zipWithNext { x, y -> assertEquals(x.endDate, y.startDate) }
        // A shuffled schedule is still contiguous and reaches at least 23 hours ahead.
        assertTrue(entries.last().endDate.time >= System.currentTimeMillis() + 23 * hour)
    }

    @Test
    fun premadeChannelsComeFromStudiosAndGenres() = offMain {
        // Studio 2 ("Tiny") gets a single show t; studio 1 ends up with a, b, c and d.
        sql("INSERT INTO studio (name, id) VALUES ('Tiny', 2)")
        sql("INSERT INTO show VALUES ('t', 'Show t', 'k', 2, 2000, '')")
        for (show in listOf("c", "d")) sql("INSERT INTO show VALUES ('$show', 'Show $show', 'k', 1, 2000, '')")
        sql("INSERT INTO genre (name, id) VALUES ('Drama', 1), ('Rare', 2)")
        // Drama is linked to all four movies, m, n, o and p; m already exists from setUp.
        for (movie in listOf("m", "n", "o", "p")) {
            if (movie != "m") sql("INSERT INTO movie VALUES ('$movie', 'Movie', 'k', 2000, '', '')")
            sql("INSERT INTO genre_movie_relation (genreId, movieId) VALUES (1, '$movie')")
        }
        // Rare is linked to movie m only.
        sql("INSERT INTO genre_movie_relation (genreId, movieId) VALUES (2, 'm')")
        // Movies are switched on before the worker runs, so genre channels can be made.
        AppSettings.schedulerIncludeMovies = true

        WorkManager.getInstance(context).enqueue(OneTimeWorkRequest.from(CreateInitialChannelsWorker::class.java))

        val channels = db.getChannelDao().getChannelList()
        // Traced: Studio (four shows) and Drama (four movies) get channels, while Tiny (one show)
        // and Rare (one movie) do not.
        assertEquals(setOf("Studio", "Drama"), channels.map { it.name }.toSet())
        assertEquals(setOf("a", "b", "c", "d"), db.getChannelDao().getChannelByName("Studio")!!.channelRules.showIds.toSet())
        assertEquals(setOf("m", "n", "o", "p"), db.getChannelDao().getChannelByName("Drama")!!.channelRules.movieIds.toSet())
    }
}
