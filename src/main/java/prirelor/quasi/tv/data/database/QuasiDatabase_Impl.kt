package prirelor.quasi.tv.data.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import app.database.dao.ChannelDao
import app.database.dao.ChannelDaoImpl
import app.database.dao.MediaCollectionDao
import app.database.dao.CollectionDao_Impl
import app.database.dao.EpisodeDao
import app.database.dao.EpisodeDaoImpl
import app.database.dao.GenreDao
import app.database.dao.GenreDaoImpl
import app.database.dao.GenreMovieRelationDao
import app.database.dao.GenreMovieRelationDao_Impl
import app.database.dao.GenreShowRelationDao
import app.database.dao.GenreShowRelationDao_Impl
import app.database.dao.MovieDao
import app.database.dao.MovieDao2
import app.database.dao.MovieStatusDao
import app.database.dao.MovieStatusDao2
import app.database.dao.PlaylistDao
import app.database.dao.PlaylistDaoImpl
import app.database.dao.ProfileChannelRelationDao
import app.database.dao.ProfileChannelRelationDaoImpl
import app.database.dao.ProfileDao
import app.database.dao.ProfileDao_Impl
import app.database.dao.ScheduledEpisodeDao
import app.database.dao.ScheduledEpisodeDaoImpl
import app.database.dao.AbstractDao
import app.database.dao.ServerDao
import app.database.dao.ShowDao
import app.database.dao.ShowDao2
import app.database.dao.ShowStatusDao
import app.database.dao.ShowStatusDao2
import app.database.dao.StudioDao
import app.database.dao.StudioDao2
import database.QuasiDatabaseSchemaDelegate
import kotlin.reflect.KClass

/**
 * Concrete QuasiDatabase. It supplies every DAO, the table list for change tracking and the
 * delegate that opens the schema.
 */
@Suppress("unused")
class QuasiDatabase_Impl : QuasiDatabase() {
    /**
     * Each DAO is built on first request and cached after that. Kotlin's default lazy is
     * synchronized, so concurrent first calls still create only one instance.
     */
    private val _showDao : Lazy<ShowDao> = lazy { ShowDao2(this) }

    private val _studioDao : Lazy<StudioDao> = lazy { StudioDao2(this) }

    private val _genreDao : Lazy<GenreDao> = lazy { GenreDaoImpl(this) }

    private val _genreShowRelationDao : Lazy<GenreShowRelationDao> = lazy { GenreShowRelationDao_Impl(this) }

    private val _episodeDao : Lazy<EpisodeDao> = lazy { EpisodeDaoImpl(this) }

    private val _channelDao : Lazy<ChannelDao> = lazy { ChannelDaoImpl(this) }

    private val _scheduledEpisodeDao : Lazy<ScheduledEpisodeDao> = lazy { ScheduledEpisodeDaoImpl(this) }

    private val _showStatusDao : Lazy<ShowStatusDao> = lazy { ShowStatusDao2(this) }

    private val _serverDao : Lazy<AbstractDao> = lazy { ServerDao(this) }

    private val _movieDao : Lazy<MovieDao> = lazy { MovieDao2(this) }

    private val _genreMovieRelationDao : Lazy<GenreMovieRelationDao> = lazy { GenreMovieRelationDao_Impl(this) }

    private val _movieStatusDao : Lazy<MovieStatusDao> = lazy { MovieStatusDao2(this) }

    private val _profileDao : Lazy<ProfileDao> = lazy { ProfileDao_Impl(this) }

    private val _profileChannelRelationDao : Lazy<ProfileChannelRelationDao> = lazy { ProfileChannelRelationDaoImpl(this) }

    private val _playlistDao : Lazy<PlaylistDao> = lazy { PlaylistDaoImpl(this) }

    private val _collectionDao : Lazy<MediaCollectionDao> = lazy { CollectionDao_Impl(this) }

    override fun getProfileChannelRelationDao(): ProfileChannelRelationDao = _profileChannelRelationDao.value

    override fun getProfileDao(): ProfileDao = _profileDao.value

    override fun getScheduledEpisodeDao(): ScheduledEpisodeDao = _scheduledEpisodeDao.value

    override fun getServerDao(): AbstractDao = _serverDao.value

    override fun getStudioDao(): StudioDao = _studioDao.value

    override fun getGenreDao(): GenreDao = _genreDao.value

    override fun getShowStatusDao(): ShowStatusDao = _showStatusDao.value

    override fun getGenreShowRelationDao(): GenreShowRelationDao = _genreShowRelationDao.value

    override fun getChannelDao(): ChannelDao = _channelDao.value

    override fun getCollectionDao(): MediaCollectionDao = _collectionDao.value

    override fun getEpisodeDao(): EpisodeDao = _episodeDao.value

    override fun getShowDao(): ShowDao = _showDao.value

    override fun getGenreMovieRelationDao(): GenreMovieRelationDao = _genreMovieRelationDao.value

    override fun getMovieDao(): MovieDao = _movieDao.value

    override fun getMovieStatusDao(): MovieStatusDao = _movieStatusDao.value

    override fun getPlaylistDao(): PlaylistDao = _playlistDao.value

    /**
     * There are no auto-migrations. Every upgrade comes from the manual migrations registered in
     * QuasiDatabase.getInstance.
     */
    override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
            AutoMigrationSpec>): List<Migration> = ArrayList()

    /**
     * These are the tables watched for change notifications. A query on a table left out of this
     * list is never invalidated, so any new entity table has to be added here. The schedule table
     * is named "scheduled_episodes", in the plural.
     */
    override fun createInvalidationTracker(): InvalidationTracker = InvalidationTracker(this,
        mutableMapOf(), mutableMapOf(), "show", "genre", "studio", "genre_show_relation",
        "episode", "channel", "scheduled_episodes", "show_status", "server", "movie",
        "genre_movie_relation", "movie_status", "profile", "profile_channel_relation", "playlist",
        "collection")

    /**
     * Creating, checking and opening the schema is handed to QuasiDatabaseSchemaDelegate.
     */
    override fun createOpenDelegate(): RoomOpenDelegate = QuasiDatabaseSchemaDelegate(this)

    /**
     * Lets QuasiDatabaseSchemaDelegate start change tracking on the connection it opened.
     */
    internal fun initInvalidationTracker(connection: SQLiteConnection) = internalInitInvalidationTracker(connection)

    /**
     * Empties every table; foreign keys are on, so the rows go in an order that keeps them valid.
     */
    override fun clearAllTables() {
        super.performClear(true, "show", "genre", "studio", "genre_show_relation", "episode", "channel",
            "scheduled_episodes", "show_status", "server", "movie", "genre_movie_relation", "movie_status", "profile",
            "profile_channel_relation", "playlist", "collection")
    }

    override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> = mutableSetOf()

    /**
     * Maps each DAO class to the type converters it requires. Every list is empty, so no DAO
     * depends on a converter.
     */
    override fun getRequiredTypeConverterClasses(): Map<KClass<out Any>, List<KClass<out Any>>> {
        val _typeConvertersMap = mutableMapOf<KClass<out Any>, List<KClass<out Any>>>()
        _typeConvertersMap.put(ShowDao::class, emptyList())
        _typeConvertersMap.put(GenreDao::class, emptyList())
        _typeConvertersMap.put(StudioDao::class, emptyList())
        _typeConvertersMap.put(GenreShowRelationDao::class, emptyList())
        _typeConvertersMap.put(EpisodeDao::class, emptyList())
        _typeConvertersMap.put(ChannelDao::class, emptyList())
        _typeConvertersMap.put(ScheduledEpisodeDao::class, emptyList())
        _typeConvertersMap.put(ShowStatusDao::class, emptyList())
        _typeConvertersMap.put(AbstractDao::class, emptyList())
        _typeConvertersMap.put(MovieDao::class, emptyList())
        _typeConvertersMap.put(GenreMovieRelationDao::class, emptyList())
        _typeConvertersMap.put(MovieStatusDao::class, emptyList())
        _typeConvertersMap.put(ProfileDao::class, emptyList())
        _typeConvertersMap.put(ProfileChannelRelationDao::class, emptyList())
        _typeConvertersMap.put(PlaylistDao::class, emptyList())
        _typeConvertersMap.put(MediaCollectionDao::class, emptyList())
        return _typeConvertersMap
    }
}
