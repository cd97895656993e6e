/*
 * Opens the app's Room database under Robolectric and checks its DAOs and query classes against a
 * small, known data set, and separately runs the step from schema 6 to 7 on a hand-built old
 * table. storeAndRead inserts channels, profiles, their links, a show, its episodes and a
 * schedule, then reads each back and runs the channel and time-window rules on them. The migration
 * test builds a version-6 episode table through the framework SQLite helper, bypassing Room,
 * applies the step with runMigrationStep and reads the migrated row.
 */
package prirelor.quasi.tv.data.database

import androidx.room.util.performBlocking
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import androidx.test.core.app.ApplicationProvider
import app.database.dao.ChannelUsageCountQuery
import app.database.dao.ChannelsNotInProfileQuery
import app.migration.MigrationStep6To7
import app.migration.runMigrationStep
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import prirelor.quasi.tv.data.database.entity.ChannelEntity
import prirelor.quasi.tv.data.database.entity.EpisodeEntity
import prirelor.quasi.tv.data.database.entity.ProfileChannelRelationEntity
import prirelor.quasi.tv.data.database.entity.ProfileEntity
import prirelor.quasi.tv.data.database.entity.ScheduledEpisodeEntity
import prirelor.quasi.tv.data.database.entity.ShowEntity
import prirelor.quasi.tv.data.database.entity.StudioEntity
import java.util.Date
import java.util.concurrent.Executors

/** Opens the app's database the app's way and runs the jobs' DAOs on it. */
@RunWith(RobolectricTestRunner::class)
class QuasiDatabaseTest {
  /**
   * Every field except id, season and number is fixed; all episodes belong to show s1, which
   * storeAndRead inserts before them.
   */
  private fun episode(id: String, season: Long, number: Long) =
      EpisodeEntity(id, "Show", "Title $id", "url", "thumb", season, number, 1000, "s1", null, true, true, "")

  @Test
  fun storesAndReadsBackWhatTheJobsUse() {
    // Room refuses the main thread, as the app's own callers do, so the work runs on another one.
    Executors.newSingleThreadExecutor().submit(::storeAndRead).get()
  }

  @Test
  fun aVersion6DatabaseKeepsItsEpisodesThroughTheStepTo7() {
    // name(null) makes an in-memory database that starts empty on each run; with callback version
    // 6, onCreate lays down the old schema, and onUpgrade stays empty because the version never
    // changes here.
    val config = SupportSQLiteOpenHelper.Configuration.builder(ApplicationProvider.getApplicationContext()).name(null)
        .callback(object : SupportSQLiteOpenHelper.Callback(6) {
          override fun onCreate(db: SupportSQLiteDatabase) = db.execSQL("CREATE TABLE episode (id TEXT NOT NULL PRIMARY KEY, show TEXT NOT NULL, " +
              "title TEXT NOT NULL, url TEXT NOT NULL, thumb TEXT NOT NULL, seasonNumber INTEGER NOT NULL, episodeNumber INTEGER NOT NULL, " +
              "duration INTEGER NOT NULL, showId TEXT, movieId TEXT)")
          override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }).build()
    val db = FrameworkSQLiteOpenHelperFactory().create(config).writableDatabase
    // Values follow the column order above: season 1, episode 2, duration 1000, showId s1, movieId
    // NULL.
    db.execSQL("INSERT INTO episode VALUES ('e1', 'Show', 'Pilot', 'u', 't', 1, 2, 1000, 's1', NULL)")
    runMigrationStep(db, MigrationStep6To7(5))
    db.query("SELECT id, title, episodeNumber, audioSupported, videoSupported FROM episode").use {
      assertEquals(1, it.count)
      it.moveToFirst()
      // The row must survive with its values, and the new audioSupported and videoSupported
      // columns must read 1; getString returns integer columns as text, hence "2", "1" and "1".
      assertEquals(listOf("e1", "Pilot", "2", "1", "1"), (0 until 5).map(it::getString))
    }
  }

  private fun storeAndRead() {
    val db = QuasiDatabase.getInstance(ApplicationProvider.getApplicationContext())
    val channels = db.getChannelDao()
    // insert returns each new row id, and the links and schedule below use those ids.
    val ids = listOf("One", "Two", "Three", "Four").map { channels.insert(ChannelEntity(it, "[]", true)) }
    val profiles = db.getProfileDao()
    val p1 = profiles.insertAndReturnId(ProfileEntity("Kids", "{}", "img", "1234"))
    val p2 = profiles.insertAndReturnId(ProfileEntity("Adults", "{}", "img", null))
    // profile 1: channels One, Two; profile 2: channels Two, Three; channel Four is in no profile
    val relations = db.getProfileChannelRelationDao()
    relations.insertAll(listOf(ProfileChannelRelationEntity(p1, ids[0]), ProfileChannelRelationEntity(p1, ids[1]),
        ProfileChannelRelationEntity(p2, ids[1]), ProfileChannelRelationEntity(p2, ids[2])))
    val studio = db.getStudioDao().insertAndGetId(StudioEntity("Studio"))
    db.getShowDao().insertShow(ShowEntity("s1", "Show", "key", studio, 2020, "thumb"))
    // Inserted as e2 then e1, so the e1, e2 order read back below comes from the query and not
    // from insertion.
    db.getEpisodeDao().insertAll(listOf(episode("e2", 1, 2), episode("e1", 1, 1)))
    val schedule = db.getScheduledEpisodeDao()
    schedule.insertAll(ScheduledEpisodeEntity(ids[0], "e1", Date(1000), Date(2000), 1000),
        ScheduledEpisodeEntity(ids[0], "e2", Date(2000), Date(3000), 1000))

    assertEquals("Two", channels.getChannelById(ids[1])!!.name)
    assertEquals("1234", profiles.getById(p1)!!.pin)
    assertEquals(1L, relations.countRelations(p1, ids[0]))
    assertEquals(0L, relations.countRelations(p1, ids[2]))
    assertEquals(listOf("s1"), db.getShowDao().getAllShows().map { it.id })
    assertEquals(listOf("e1", "e2"), db.getEpisodeDao().getAllForShow("s1").map { it.id })
    assertEquals(listOf("e1", "e2"), schedule.getForChannel(ids[0]).map { it.episodeId })

    // the rules: channels not in a profile, channel usage counts, what airs in a time window
    @Suppress("UNCHECKED_CAST")
    val notInP1 = performBlocking(db, true, false, ChannelsNotInProfileQuery(p1)) as List<ChannelEntity>
    // Profile 1 holds One and Two, so Three and Four remain, in insertion order.
    assertEquals(listOf("Three", "Four"), notInP1.map { it.name })
    // Channel Two is linked to both profiles, so 2; Four is in none, so 0.
    assertEquals(2L, performBlocking(db, true, false, ChannelUsageCountQuery(ids[1])))
    assertEquals(0L, performBlocking(db, true, false, ChannelUsageCountQuery(ids[3])))
    // e1 covers 1000 to 2000 and e2 covers 2000 to 3000, so 1500 finds e1 and 2000 finds e2,
    // because a start counts and an end does not.
    assertEquals("Title e1", schedule.getEpisodeAt(ids[0], Date(1500))!!.title)
    assertEquals("Title e2", schedule.getEpisodeAt(ids[0], Date(2000))!!.title)
    // 3000 is where e2 ends, so nothing airs then; channel Two has no schedule at all.
    assertNull(schedule.getEpisodeAt(ids[0], Date(3000)))
    assertNull(schedule.getEpisodeAt(ids[1], Date(1500)))
  }
}
