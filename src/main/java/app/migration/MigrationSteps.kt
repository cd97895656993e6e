/*
 * Applies Room schema changes one version step at a time to a SupportSQLiteDatabase. Each step
 * class is itself a function of the database, so runMigrationStep only calls the step on it. The
 * steps must run in ascending version order, because each one reads tables in the shape the step
 * before left them. Where a table gains foreign keys or a changed column, a step renames the table
 * to temp_*, creates the new table, recreates its indexes, copies the rows (filling new columns
 * with fixed values) and drops the temp table. Simpler changes use ALTER TABLE ADD COLUMN or
 * CREATE TABLE IF NOT EXISTS.
 */
package app.migration

import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Runs one schema step of QuasiDatabase's migrations on the database being upgraded.
 */
fun runMigrationStep(database: SupportSQLiteDatabase, step: (SupportSQLiteDatabase) -> Unit) = step(database)

// Adds the movie tables and the episode movieId column.
class MigrationStep2To3(val kind: Int) : (SupportSQLiteDatabase) -> Unit {
    override fun invoke(database: SupportSQLiteDatabase) {
        // SQLite's ALTER TABLE cannot add a foreign key to an existing table, so episode is moved
        // aside and built again with the new movieId reference.
        database.execSQL("ALTER TABLE episode RENAME TO temp_episode")
        database.execSQL("CREATE TABLE IF NOT EXISTS `episode` (`id` TEXT NOT NULL, `show` TEXT NOT NULL, `title` TEXT NOT NULL, `url` TEXT NOT NULL, `thumb` TEXT NOT NULL, `seasonNumber` INTEGER NOT NULL, `episodeNumber` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `showId` TEXT, `movieId` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`showId`) REFERENCES `show`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`movieId`) REFERENCES `movie`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
        // After a rename, SQLite keeps the old index under its old name on temp_episode, so CREATE
        // INDEX IF NOT EXISTS on the new table would do nothing unless that name is dropped first.
        database.execSQL("DROP INDEX IF EXISTS index_episode_showId")
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_episode_showId` ON `episode` (`showId`)")
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_episode_movieId` ON `episode` (`movieId`)")
        // movieId is left out of the column list, so every copied episode gets NULL there and
        // stays linked through showId alone.
        database.execSQL("INSERT INTO episode (id, show, title, url, thumb, seasonNumber, episodeNumber, duration, showId) select id, show, title, url, thumb, seasonNumber, episodeNumber, duration, showId from temp_episode")
        database.execSQL("DROP TABLE temp_episode")
        database.execSQL("CREATE TABLE IF NOT EXISTS `movie` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `key` TEXT NOT NULL, `year` INTEGER NOT NULL, `contentRating` TEXT NOT NULL, `thumb` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // Both foreign keys cascade, so deleting a genre or a movie also deletes the rows that
        // link them.
        database.execSQL("CREATE TABLE IF NOT EXISTS `genre_movie_relation` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `genreId` INTEGER NOT NULL, `movieId` TEXT NOT NULL, FOREIGN KEY(`genreId`) REFERENCES `genre`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`movieId`) REFERENCES `movie`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_genre_movie_relation_genreId` ON `genre_movie_relation` (`genreId`)")
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_genre_movie_relation_movieId` ON `genre_movie_relation` (`movieId`)")
        // movie_status declares no foreign keys, so its channelId and movieId values are not
        // checked against channel or movie.
        database.execSQL("CREATE TABLE IF NOT EXISTS `movie_status` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `channelId` INTEGER NOT NULL, `movieId` TEXT NOT NULL, `lastScheduled` INTEGER NOT NULL)")
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_movie_status_channelId` ON `movie_status` (`channelId`)")
    }
}

// Rebuilds show with a text id and a thumb column.
class MigrationStep3To4(val kind: Int) : (SupportSQLiteDatabase) -> Unit {
    override fun invoke(database: SupportSQLiteDatabase) {
        // The id column changes from integer to TEXT, which requires a new table rather than an
        // ALTER.
        database.execSQL("ALTER TABLE show RENAME TO temp_show")
        database.execSQL("CREATE TABLE IF NOT EXISTS `show` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `key` TEXT NOT NULL, `studioId` INTEGER NOT NULL, `year` INTEGER NOT NULL, `thumb` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`studioId`) REFERENCES `studio`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
        database.execSQL("DROP INDEX IF EXISTS index_show_name")
        database.execSQL("DROP INDEX IF EXISTS index_show_studioId")
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_show_name` ON `show` (`name`)")
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_show_studioId` ON `show` (`studioId`)")
        // Old integer ids are cast to text, so id 42 becomes '42'; each row gets an empty thumb
        // because the column is NOT NULL and the old table had none.
        database.execSQL("INSERT INTO show (id, name, `key`, studioId, year, thumb) select cast(id as TEXT), name, `key`, studioId, year, '' from temp_show")
        database.execSQL("DROP TABLE temp_show")
    }
}

// Rebuilds channel with the custom column.
class MigrationStep4To5(val kind: Int) : (SupportSQLiteDatabase) -> Unit {
    override fun invoke(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE channel RENAME TO temp_channel")
        // NOCASE on name carries into the unique index below, so "News" and "news" count as the
        // same channel name.
        database.execSQL("CREATE TABLE IF NOT EXISTS `channel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL COLLATE NOCASE, `rules` TEXT NOT NULL, `custom` INTEGER NOT NULL)")
        database.execSQL("DROP INDEX IF EXISTS index_channel_name")
        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_channel_name` ON `channel` (`name`)")
        // Every existing channel is copied with custom set to 0; a pair of old names differing
        // only in case would break the unique index and fail the insert.
        database.execSQL("INSERT INTO channel (id, name, rules, custom) select id, name, rules, 0 from temp_channel")
        database.execSQL("DROP TABLE temp_channel")
    }
}

// Adds the profile table and its channel relation.
class MigrationStep5To6(val kind: Int) : (SupportSQLiteDatabase) -> Unit {
    override fun invoke(database: SupportSQLiteDatabase) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `profile` (`name` TEXT NOT NULL, `permissions` TEXT NOT NULL, `imageUrl` TEXT NOT NULL, `pin` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
        // Deleting either a profile or a channel cascades to their relation rows.
        database.execSQL("CREATE TABLE IF NOT EXISTS `profile_channel_relation` (`profileId` INTEGER NOT NULL, `channelId` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`profileId`) REFERENCES `profile`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`channelId`) REFERENCES `channel`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_profile_channel_relation_profileId` ON `profile_channel_relation` (`profileId`)")
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_profile_channel_relation_channelId` ON `profile_channel_relation` (`channelId`)")
    }
}

// Rebuilds episode with the audioSupported and videoSupported columns.
class MigrationStep6To7(val kind: Int) : (SupportSQLiteDatabase) -> Unit {
    override fun invoke(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE episode RENAME TO temp_episode")
        database.execSQL("CREATE TABLE IF NOT EXISTS `episode` (`id` TEXT NOT NULL, `show` TEXT NOT NULL, `title` TEXT NOT NULL, `url` TEXT NOT NULL, `thumb` TEXT NOT NULL, `seasonNumber` INTEGER NOT NULL, `episodeNumber` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `showId` TEXT, `movieId` TEXT, `audioSupported` INTEGER NOT NULL, `videoSupported` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`showId`) REFERENCES `show`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`movieId`) REFERENCES `movie`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
        // Both old index names still belong to temp_episode after the rename, and each must be
        // freed before it is recreated on the new table.
        database.execSQL("DROP INDEX IF EXISTS index_episode_showId")
        database.execSQL("DROP INDEX IF EXISTS index_episode_movieId")
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_episode_showId` ON `episode` (`showId`)")
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_episode_movieId` ON `episode` (`movieId`)")
        // Existing episodes are marked as supporting both audio and video (1, 1), because the new
        // columns are NOT NULL.
        database.execSQL("INSERT INTO episode (id, show, title, url, thumb, seasonNumber, episodeNumber, duration, showId, audioSupported, videoSupported) select id, show, title, url, thumb, seasonNumber, episodeNumber, duration, showId, 1, 1 from temp_episode")
        database.execSQL("DROP TABLE temp_episode")
    }
}

// Rebuilds channel with the hidden column.
class MigrationStep7To8(val kind: Int) : (SupportSQLiteDatabase) -> Unit {
    override fun invoke(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE channel RENAME TO temp_channel")
        database.execSQL("CREATE TABLE IF NOT EXISTS `channel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL COLLATE NOCASE, `rules` TEXT NOT NULL, `custom` INTEGER NOT NULL, `hidden` INTEGER NOT NULL)")
        database.execSQL("DROP INDEX IF EXISTS index_channel_name")
        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_channel_name` ON `channel` (`name`)")
        // Existing channels keep their custom flag and start with hidden set to 0.
        database.execSQL("INSERT INTO channel (id, name, rules, custom, hidden) select id, name, rules, custom, 0 from temp_channel")
        database.execSQL("DROP TABLE temp_channel")
    }
}

// Adds the episode audioFormats column.
class MigrationStep8To9(val kind: Int) : (SupportSQLiteDatabase) -> Unit {
    override fun invoke(database: SupportSQLiteDatabase) {
        // SQLite requires a default when ADD COLUMN is NOT NULL, so each existing episode gets ''
        // for audioFormats.
        database.execSQL("ALTER TABLE episode ADD COLUMN `audioFormats` TEXT NOT NULL DEFAULT ''")
    }
}

// Adds the channel ownerId column.
class MigrationStep9To10(val kind: Int) : (SupportSQLiteDatabase) -> Unit {
    override fun invoke(database: SupportSQLiteDatabase) {
        // The column is nullable, so existing channels get NULL for ownerId.
        database.execSQL("ALTER TABLE channel ADD COLUMN `ownerId` INTEGER")
    }
}

// Adds the playlist and collection tables.
class MigrationStep10To11(val kind: Int) : (SupportSQLiteDatabase) -> Unit {
    override fun invoke(database: SupportSQLiteDatabase) {
        // playlist and collection have the same columns and a text primary key; IF NOT EXISTS lets
        // the step run on a database that already has them.
        database.execSQL("CREATE TABLE IF NOT EXISTS `playlist` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, `contents` TEXT NOT NULL, PRIMARY KEY(`id`))")
        database.execSQL("CREATE TABLE IF NOT EXISTS `collection` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, `contents` TEXT NOT NULL, PRIMARY KEY(`id`))")
    }
}
