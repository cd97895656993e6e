/*
 * Checks the Moshi adapters returned by AppUtils.serializerFor against JSON the app writes or
 * reads. A backup export must come back equal after one write and read, and sample Plex and Emby
 * library responses must land in the model fields the app reads. These are plain JUnit tests with
 * no Android runtime.
 */
package prirelor.quasi.tv.data.model

import g8.AppUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import prirelor.quasi.tv.data.database.entity.ChannelEntity
import prirelor.quasi.tv.data.database.entity.ProfileChannelRelationEntity
import prirelor.quasi.tv.data.database.entity.ProfileEntity
import prirelor.quasi.tv.data.model.emby.EmbyItemResult
import prirelor.quasi.tv.data.model.plex.PlexMediaContainerResponse

/** The checked-in Moshi adapters, reached through AppUtils as the app reaches them. */
class ModelJsonTest {

    @Test
    fun backupExportRoundTrips() {
        // id is set after construction, so the check on the next lines shows the adapter writes
        // and reads it and does not keep a default.
        val channel = ChannelEntity("Cartoons", ChannelRules().toJson2(), custom = true).apply { id = 7 }
        val profile = ProfileEntity("Kids", AppUtils.serializerFor(ProfilePermissions::class.java).toJson(ProfilePermissions()), "", "1234").apply { id = 3 }
        val backup = BackupExport("server-1", 1L, listOf(channel), listOf(profile),
            listOf(ProfileChannelRelationEntity(3, 7)))
        val adapter = AppUtils.serializerFor(BackupExport::class.java)

        val back = adapter.fromJson(adapter.toJson(backup))!!

        // Equality covers the channel, the profile with its serialized permissions, and the link
        // between ids 3 and 7.
        assertEquals(backup, back)
        assertEquals(7L, back.channels[0].id)
        assertEquals(3L, back.profiles[0].id)
        // Default ChannelRules, stored as JSON text inside the channel, must read back as an equal
        // object.
        assertEquals(ChannelRules(), back.channels[0].channelRules)
    }

    @Test
    fun plexLibraryResponseIsRead() {
        val json = """{"MediaContainer": {"size": 1, "machineIdentifier": "abc", "Metadata": [
            {"ratingKey": "12", "title": "The Show", "year": 2001, "type": "show", "studio": "Studio A",
             "Genre": [{"tag": "Comedy"}], "unknown": {"x": 1}}]}}"""

        val container = AppUtils.serializerFor(PlexMediaContainerResponse::class.java).fromJson(json)!!.mediaContainer!!

        // The JSON key machineIdentifier is read into serverId, and year arrives as a Long.
        assertEquals("abc", container.serverId)
        val show = container.metadata.single()
        assertEquals("12", show.ratingKey)
        assertEquals("The Show", show.title)
        assertEquals(2001L, show.year)
        assertEquals("Comedy", show.genres.single().tag)
    }

    @Test
    fun embyLibraryResponseIsRead() {
        val json = """{"Items": [{"Name": "Pilot", "Id": "e1", "Type": "Episode", "SeriesName": "The Show",
            "ParentIndexNumber": 1, "IndexNumber": 2, "RunTimeTicks": 18000000000, "Genres": ["Drama"]}],
            "TotalRecordCount": 1}"""

        val result = AppUtils.serializerFor(EmbyItemResult::class.java).fromJson(json)!!

        assertEquals(1, result.totalSize)
        val episode = result.items.single()
        assertEquals("Pilot", episode.name)
        assertEquals("The Show", episode.showName)
        assertEquals(1L, episode.seasonNo)
        assertEquals(2L, episode.episodeNo)
        // 18000000000 is larger than an Int can hold (2147483647), so the ticks must come through
        // as a Long without being cut.
        assertEquals(18000000000L, episode.durationTicks)
        assertEquals(listOf("Drama"), episode.genres)
    }
}
