/*
 * Wraps several unrelated one-argument operations in one function object and picks one by the kind
 * code given at construction. The argument is cast to whatever that branch expects, so an argument
 * of the wrong type throws ClassCastException. Kinds 0 to 3 format a server error string, hand a
 * request builder to d or r, or look up an episode's schedule summary. Any other kind runs a
 * schema migration that rebuilds four tables so that show and episode ids, and the columns
 * referring to them, hold TEXT.
 */
package app.background

import app.media.ServerRepository
import prirelor.quasi.tv.data.database.entity.ServerEntity
import prirelor.quasi.tv.data.model.Episode
import io.ktor.client.plugins.websocket.BuildersKt
import io.ktor.client.request.BuildersJvmKt
import io.ktor.client.request.HttpRequestBuilder

class ActionFunction(
    private val kind: Int,
) : (Any?) -> Any? {

    /**
     * The chosen branch's value is the result, and the migration branch yields Unit.
     */
    override operator fun invoke(entity: Any?): Any? {
        return when (kind) {
                MESSAGE_STRING -> {
                    val entity = entity as ServerEntity
                    entity.toErrorString()
                }
                CONTENT_TYPE -> {
                    val block = entity as HttpRequestBuilder
                    BuildersJvmKt.d(block)
                }
                URL -> {
                    val block = entity as HttpRequestBuilder
                    BuildersKt.r(block)
                }
                SUMMARY -> {
                    val episode = entity as Episode
                    // An empty string comes back when no server is set, when the server has no
                    // schedule for the episode, or when the summary is null.
                    ServerRepository.getServer()?.getEpisodeSchedule(episode)?.summary.orEmpty()
                }
                else -> {
                    // This default branch takes every kind not listed in the companion, so other
                    // kinds must only be passed together with an i4.a_2 argument.
                    val db = entity as i4.a_2
                    // All four tables are renamed before any is recreated, so each new table can
                    // take the original name.
                    db.w(
                        "ALTER TABLE show RENAME TO temp_show")
                    db.w(
                        "ALTER TABLE episode RENAME TO temp_episode")
                    db.w(
                        "ALTER TABLE scheduled_episodes RENAME TO temp_scheduled_episodes")
                    db.w(
                        "ALTER TABLE show_status RENAME TO temp_show_status")

                    // Show
                    db.w("CREATE TABLE IF NOT EXISTS `show` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `key` TEXT NOT NULL, `studioId` INTEGER NOT NULL, `year` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`studioId`) REFERENCES `studio`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
                    // SQLite keeps a renamed table's indexes under their old names. Without these
                    // drops, CREATE INDEX IF NOT EXISTS would silently skip the new table.
                    db.w("DROP INDEX IF EXISTS index_show_name")
                    db.w("DROP INDEX IF EXISTS index_show_studioId")
                    db.w("CREATE INDEX IF NOT EXISTS `index_show_name` ON `show` (`name`)")
                    db.w("CREATE INDEX IF NOT EXISTS `index_show_studioId` ON `show` (`studioId`)")
                    // Integer ids are cast to text on copy, so id 42 becomes '42' and matches the
                    // TEXT keys that episode rows will reference.
                    db.w("INSERT INTO show (id, name, `key`, studioId, year) select cast(id as TEXT), name, `key`, studioId, year from temp_show")
                    db.w("DROP TABLE temp_show")

                    //episode
                    db.w("CREATE TABLE IF NOT EXISTS `episode` (`id` TEXT NOT NULL, `show` TEXT NOT NULL, `title` TEXT NOT NULL, `url` TEXT NOT NULL, `thumb` TEXT NOT NULL, `seasonNumber` INTEGER NOT NULL, `episodeNumber` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `showId` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`showId`) REFERENCES `show`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
                    db.w("DROP INDEX IF EXISTS index_episode_showId")
                    db.w("CREATE INDEX IF NOT EXISTS `index_episode_showId` ON `episode` (`showId`)")
                    // showId is cast the same way so it still matches the converted show ids.
                    // Tables are rebuilt in foreign-key order: show, then episode, then
                    // scheduled_episodes.
                    db.w("INSERT INTO episode (id, show, title, url, thumb, seasonNumber, episodeNumber, duration, showId) select cast(id as TEXT), show, title, url, thumb, seasonNumber, episodeNumber, duration, cast(showId as TEXT) from temp_episode")
                    db.w("DROP TABLE temp_episode")

                    //scheduled_episodes
                    db.w("CREATE TABLE IF NOT EXISTS `scheduled_episodes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `channelId` INTEGER NOT NULL, `episodeId` TEXT NOT NULL, `startDate` INTEGER NOT NULL, `endDate` INTEGER NOT NULL, `duration` INTEGER NOT NULL, FOREIGN KEY(`episodeId`) REFERENCES `episode`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`channelId`) REFERENCES `channel`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
                    db.w("DROP INDEX IF EXISTS index_scheduled_episodes_startDate")
                    db.w("DROP INDEX IF EXISTS index_scheduled_episodes_endDate")
                    db.w("DROP INDEX IF EXISTS index_scheduled_episodes_channelId")
                    db.w("DROP INDEX IF EXISTS index_scheduled_episodes_episodeId")
                    db.w("CREATE INDEX IF NOT EXISTS `index_scheduled_episodes_startDate` ON `scheduled_episodes` (`startDate`)")
                    db.w("CREATE INDEX IF NOT EXISTS `index_scheduled_episodes_endDate` ON `scheduled_episodes` (`endDate`)")
                    db.w("CREATE INDEX IF NOT EXISTS `index_scheduled_episodes_channelId` ON `scheduled_episodes` (`channelId`)")
                    db.w("CREATE INDEX IF NOT EXISTS `index_scheduled_episodes_episodeId` ON `scheduled_episodes` (`episodeId`)")
                    // The row id stays an autoincrement integer here, and only the episodeId
                    // reference is converted.
                    db.w("INSERT INTO scheduled_episodes (id, channelId, episodeId, startDate, endDate, duration) select id, channelId, cast(episodeId as TEXT), startDate, endDate, duration from temp_scheduled_episodes")
                    db.w("DROP TABLE temp_scheduled_episodes")

                    //show_status
                    db.w("CREATE TABLE IF NOT EXISTS `show_status` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `channelId` INTEGER NOT NULL, `showId` TEXT NOT NULL, `seasonNumber` INTEGER NOT NULL, `episodeNumber` INTEGER NOT NULL, `lastScheduled` INTEGER NOT NULL)")
                    db.w("DROP INDEX IF EXISTS index_show_status_channelId")
                    db.w("CREATE INDEX IF NOT EXISTS `index_show_status_channelId` ON `show_status` (`channelId`)")
                    db.w("INSERT INTO show_status (id, channelId, showId, seasonNumber, episodeNumber, lastScheduled) select id, channelId, cast(showId as TEXT), seasonNumber, episodeNumber, lastScheduled from temp_show_status")
                    db.w("DROP TABLE temp_show_status")
                    Unit
                }
            }
    }

    /**
     * These are the kind codes invoke recognises; any other value selects the migration branch.
     */
    companion object {
        const val MESSAGE_STRING: Int = 0
        const val CONTENT_TYPE: Int = 1
        const val URL: Int = 2
        const val SUMMARY: Int = 3
    }
}
