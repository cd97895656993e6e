/*
 * Writes through the application context's ContentResolver. updateChannels groups episodes by
 * channel, then updates or inserts one preview channel per group and replaces its programmes.
 * updateWatchNext replaces the Watch Next rows with one entry. Both build their rows with
 * programValues, whose poster URI is registered for TvChannelPosterProvider as it is made. A
 * single instance is created lazily.
 */
package prirelor.quasi.tv.provider

import android.content.ContentValues
import android.content.Context
import android.media.tv.TvContract
import android.net.Uri
import app.media.ServerRepository
import prirelor.quasi.tv.data.model.Episode

/** Publishes the app's channels with their programmes, and the episode being watched, to the system's TV provider. */
class ChannelUpdater private constructor(private val context: Context) {

    private val resolver get() = context.contentResolver

    /** One preview channel per app channel (found again by its internal id), its programmes replaced by [episodes]. */
    fun updateChannels(episodes: List<Episode>) {
        // groupBy keeps input order, so each group's first episode names the channel; an empty
        // list does nothing.
        episodes.groupBy { it.channelId }.forEach { (channelId, programmes) ->
            val values = ContentValues().apply {
                put(TvContract.Channels.COLUMN_TYPE, TvContract.Channels.TYPE_PREVIEW)
                put(TvContract.Channels.COLUMN_DISPLAY_NAME, programmes.first().channelName)
                put(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID, channelId.toString())
            }
            // A found channel is updated in place, otherwise it is inserted; a failed insert skips
            // that channel.
            val id = findId(TvContract.Channels.CONTENT_URI, TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID, channelId.toString())
            val channelUri = if (id != null) TvContract.buildChannelUri(id).also { resolver.update(it, values, null, null) }
                else resolver.insert(TvContract.Channels.CONTENT_URI, values) ?: return@forEach
            // The built or inserted URI ends in the channel's row id, which each programme row
            // references.
            val tvChannelId = channelUri.lastPathSegment!!.toLong()
            // Old programmes are deleted first, so each call replaces rather than appends.
            resolver.delete(TvContract.PreviewPrograms.CONTENT_URI, "${TvContract.PreviewPrograms.COLUMN_CHANNEL_ID}=?", arrayOf(tvChannelId.toString()))
            programmes.forEach { resolver.insert(TvContract.PreviewPrograms.CONTENT_URI, programValues(it).apply {
                put(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID, tvChannelId) }) }
        }
    }

    /** The episode being watched as the app's one Watch Next entry. */
    fun updateWatchNext(episode: Episode) {
        val values = programValues(episode).apply {
            put(TvContract.WatchNextPrograms.COLUMN_WATCH_NEXT_TYPE, TvContract.WatchNextPrograms.WATCH_NEXT_TYPE_CONTINUE)
            put(TvContract.WatchNextPrograms.COLUMN_LAST_ENGAGEMENT_TIME_UTC_MILLIS, System.currentTimeMillis())
        }
        // Delete, then insert: calling this for A and then B leaves only B.
        resolver.delete(TvContract.WatchNextPrograms.CONTENT_URI, null, null)
        resolver.insert(TvContract.WatchNextPrograms.CONTENT_URI, values)
    }

    private fun programValues(episode: Episode) = ContentValues().apply {
        put(TvContract.PreviewPrograms.COLUMN_TYPE, if (episode.hasMovieId()) TvContract.PreviewPrograms.TYPE_MOVIE else TvContract.PreviewPrograms.TYPE_TV_EPISODE)
        put(TvContract.PreviewPrograms.COLUMN_TITLE, episode.show)
        put(TvContract.PreviewPrograms.COLUMN_EPISODE_TITLE, episode.title)
        put(TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI, posterUri(episode).toString())
        put(TvContract.PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID, episode.id)
        put(TvContract.PreviewPrograms.COLUMN_DURATION_MILLIS, episode.duration.toInt())
    }

    /** The launcher can't send the media server's headers: it reads the poster through TvChannelPosterProvider, which can. */
    private fun posterUri(episode: Episode): Uri = Uri.parse("content://${context.packageName}.poster/${episode.id}").also {
        // The path is stored before the launcher can read the URI; with no server, null is stored.
        TvChannelPosterProvider.pathsByUri[it] = ServerRepository.getServer()?.formatEpisodeTitle(episode, 580, 326)
    }

    private fun findId(uri: Uri, column: String, value: String): Long? =
        resolver.query(uri, arrayOf(TvContract.BaseTvColumns._ID, column), null, null, null)?.use { cursor ->
            var found: Long? = null
            // Stops at the first match; per the projection, column 0 is _ID and column 1 the
            // compared value.
            while (found == null && cursor.moveToNext()) if (cursor.getString(1) == value) found = cursor.getLong(0)
            found
        }

    companion object {
        @Volatile private var instance: ChannelUpdater? = null

        /**
         * The volatile read skips the lock once the instance is set; the application context keeps
         * no activity alive.
         */
        fun getInstance(context: Context): ChannelUpdater =
            instance ?: synchronized(this) { instance ?: ChannelUpdater(context.applicationContext).also { instance = it } }
    }
}
