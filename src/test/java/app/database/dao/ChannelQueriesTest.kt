package app.database.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.driver.AndroidSQLiteDriver
import androidx.sqlite.execSQL
import app.database.ScheduleBlock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import prirelor.quasi.tv.data.database.entity.ChannelEntity
import prirelor.quasi.tv.data.model.Episode
import java.util.Date

/** The rule-carrying channel and schedule queries, on the app's tables. */
@RunWith(RobolectricTestRunner::class)
class ChannelQueriesTest {
  private lateinit var db: SQLiteConnection

  @Before
  fun setUp() {
    db = AndroidSQLiteDriver().open(":memory:")
    db.execSQL("CREATE TABLE `channel` (`name` TEXT NOT NULL COLLATE NOCASE, `rules` TEXT NOT NULL, `custom` INTEGER NOT NULL, `hidden` INTEGER NOT NULL, `ownerId` INTEGER, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
    db.execSQL("CREATE TABLE `profile_channel_relation` (`profileId` INTEGER NOT NULL, `channelId` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
    db.execSQL("CREATE TABLE `episode` (`id` TEXT NOT NULL, `show` TEXT NOT NULL, `title` TEXT NOT NULL, `url` TEXT NOT NULL, `thumb` TEXT NOT NULL, `seasonNumber` INTEGER NOT NULL, `episodeNumber` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `showId` TEXT, `movieId` TEXT, `audioSupported` INTEGER NOT NULL, `videoSupported` INTEGER NOT NULL, `audioFormats` TEXT NOT NULL, PRIMARY KEY(`id`))")
    db.execSQL("CREATE TABLE `scheduled_episodes` (`channelId` INTEGER NOT NULL, `episodeId` TEXT NOT NULL, `startDate` INTEGER NOT NULL, `endDate` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
    for (name in listOf("One", "Two", "Three", "Four")) db.execSQL("INSERT INTO channel (name, rules, custom, hidden) VALUES ('$name', '[]', 1, 0)")
    // profile 1: channels 1, 2; profile 2: channels 2, 3; channel 4 is in no profile
    db.execSQL("INSERT INTO profile_channel_relation (profileId, channelId) VALUES (1, 1), (1, 2), (2, 2), (2, 3)")
  }

  @Test
  fun channelsNotInProfileLeaveOutTheProfilesOwnChannels() {
    @Suppress("UNCHECKED_CAST")
    val rows = ChannelsNotInProfileQuery(1).invoke(db) as List<ChannelEntity>
    assertEquals(listOf(3L to "Three", 4L to "Four"), rows.map { it.id to it.name })
  }

  @Test
  fun usageCountCountsEveryProfileLink() {
    assertEquals(2L, ChannelUsageCountQuery(2).invoke(db))
    assertEquals(0L, ChannelUsageCountQuery(4).invoke(db))
  }

  @Test
  fun episodeAtFindsWhatAirsOnTheChannelAtThatTime() {
    db.execSQL("INSERT INTO episode VALUES ('e1', 'Show', 'Pilot', 'u', 't', 1, 1, 1000, NULL, NULL, 1, 1, ''), ('e2', 'Show', 'Next', 'u', 't', 1, 2, 1000, NULL, NULL, 1, 1, '')")
    db.execSQL("INSERT INTO scheduled_episodes (channelId, episodeId, startDate, endDate, duration) VALUES (1, 'e1', 1000, 2000, 1000), (1, 'e2', 2000, 3000, 1000), (2, 'e2', 1000, 2000, 1000)")
    assertEquals("Pilot", (ScheduleBlock(Date(1500), 1, 1).invoke(db) as Episode).title)
    assertEquals("Next", (ScheduleBlock(Date(2000), 1, 1).invoke(db) as Episode).title)
    assertNull(ScheduleBlock(Date(3000), 1, 1).invoke(db))
  }
}
