/*
 * Builds the Room database as a single object for the whole process and supplies the upgrade path
 * for every stored schema version from 1 up to 11. The abstract accessors are how callers reach
 * each table's DAO, and Room's generated subclass supplies their bodies. getInstance creates the
 * database on the first call and registers all ten migrations so Room can step from any older
 * version to the next in sequence. Every later call returns the cached object.
 */
package prirelor.quasi.tv.data.database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.migration.MigrationStep3To4
import app.migration.MigrationStep5To6
import app.database.dao.ChannelDao
import app.database.dao.MediaCollectionDao as CollectionDao
import app.database.dao.EpisodeDao
import app.database.dao.GenreDao
import app.database.dao.GenreMovieRelationDao
import app.database.dao.GenreShowRelationDao
import app.database.dao.MovieDao
import app.database.dao.MovieStatusDao
import app.database.dao.PlaylistDao
import app.database.dao.ProfileChannelRelationDao
import app.database.dao.ProfileDao
import app.database.dao.ScheduledEpisodeDao
import app.database.dao.AbstractDao as ServerDao
import app.database.dao.ShowDao
import app.database.dao.ShowStatusDao
import app.database.dao.StudioDao
import app.migration.MigrationStep2To3
import app.migration.MigrationStep10To11
import app.migration.MigrationStep4To5
import app.migration.MigrationStep9To10
import app.migration.MigrationStep6To7
import app.migration.MigrationStep7To8
import app.migration.MigrationStep8To9
import app.migration.runMigrationStep

/**
 * Room needs the class to be abstract so it can generate the subclass that builds the DAOs and
 * runs the open logic.
 */
abstract class QuasiDatabase : RoomDatabase() {

    /**
     * Each accessor returns the DAO for one table, and the implementation in QuasiDatabase_Impl
     * hands back the same lazily built object on every call.
     */
    abstract fun getChannelDao(): ChannelDao
    abstract fun getCollectionDao(): CollectionDao
    abstract fun getEpisodeDao(): EpisodeDao
    abstract fun getShowDao(): ShowDao
    abstract fun getGenreMovieRelationDao(): GenreMovieRelationDao
    abstract fun getMovieDao(): MovieDao
    abstract fun getMovieStatusDao(): MovieStatusDao
    abstract fun getPlaylistDao(): PlaylistDao
    abstract fun getProfileChannelRelationDao(): ProfileChannelRelationDao
    abstract fun getProfileDao(): ProfileDao
    abstract fun getScheduledEpisodeDao(): ScheduledEpisodeDao
    abstract fun getServerDao(): ServerDao
    abstract fun getStudioDao(): StudioDao
    abstract fun getGenreDao(): GenreDao
    abstract fun getShowStatusDao(): ShowStatusDao
    abstract fun getGenreShowRelationDao(): GenreShowRelationDao

    companion object {
        /**
         * The cached database is read and written only inside getInstance, whose lock stops two
         * callers from each building their own.
         */
        private var INSTANCE: QuasiDatabase? = null

        /**
         * Version 2 adds the server table with a text primary key and an index on name. Because of
         * IF NOT EXISTS, a table or index that is already present is left as it is instead of
         * failing the upgrade.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("CREATE TABLE IF NOT EXISTS `server` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `httpsRequired` INTEGER NOT NULL, `localAddress` TEXT NOT NULL, `localPort` INTEGER NOT NULL, `remoteAddress` TEXT NOT NULL, `remotePort` INTEGER NOT NULL, `authToken` TEXT NOT NULL, PRIMARY KEY(`id`))")
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_server_name` ON `server` (`name`)")
            }
        }
        /**
         * From version 2 on, each step is delegated to runMigrationStep with its own step object.
         * Each Migration covers exactly one version bump, so Room chains them; for example, a
         * database at version 3 runs 3_4, then 4_5, and so on through 10_11 in that order.
         */
        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                runMigrationStep(database, MigrationStep2To3(4))
            }
        }
        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                runMigrationStep(database, MigrationStep3To4(6))
            }
        }
        private val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                runMigrationStep(database, MigrationStep4To5(8))
            }
        }
        private val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                runMigrationStep(database, MigrationStep5To6(4))
            }
        }
        private val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                runMigrationStep(database, MigrationStep6To7(5))
            }
        }
        private val MIGRATION_7_8 = object : Migration(7, 8) {
            override fun migrate(database: SupportSQLiteDatabase) {
                runMigrationStep(database, MigrationStep7To8(8))
            }
        }
        private val MIGRATION_8_9 = object : Migration(8, 9) {
            override fun migrate(database: SupportSQLiteDatabase) {
                runMigrationStep(database, MigrationStep8To9(8))
            }
        }
        private val MIGRATION_9_10 = object : Migration(9, 10) {
            override fun migrate(database: SupportSQLiteDatabase) {
                runMigrationStep(database, MigrationStep9To10(6))
            }
        }
        private val MIGRATION_10_11 = object : Migration(10, 11) {
            override fun migrate(database: SupportSQLiteDatabase) {
                runMigrationStep(database, MigrationStep10To11(7))
            }
        }

        /**
         * The lock on the companion makes the check and the creation one atomic step, so
         * concurrent first calls all get the same object.
         */
        @Synchronized
        fun getInstance(context: Context): QuasiDatabase {
            var instance = INSTANCE
            if (instance == null) {
                // The application context outlives any activity or service passed in, so the
                // long-lived database holds no reference that would keep a shorter-lived component
                // alive.
                val appContext = context.applicationContext
                instance = Room.databaseBuilder(
                    appContext,
                    QuasiDatabase::class.java,
                    "quasi.db"
                )
                    .addMigrations(MIGRATION_1_2)
                    .addMigrations(MIGRATION_2_3)
                    .addMigrations(MIGRATION_3_4)
                    .addMigrations(MIGRATION_4_5)
                    .addMigrations(MIGRATION_5_6)
                    .addMigrations(MIGRATION_6_7)
                    .addMigrations(MIGRATION_7_8)
                    .addMigrations(MIGRATION_8_9)
                    .addMigrations(MIGRATION_9_10)
                    .addMigrations(MIGRATION_10_11)
                    .build()
                // The instance is stored only after build returns, so if the builder throws, the
                // cache stays null and the next call tries again.
                INSTANCE = instance
            }
            return instance
        }
    }
}
