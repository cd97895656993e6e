/*
 * Defines the Room schema at version 11 and the hooks Room calls around opening the database. When
 * Room needs a fresh schema, createAllTables builds sixteen tables with their indexes and then
 * writes the identity hash into room_master_table; dropAllTables removes the same sixteen tables.
 * On each open, onOpen turns on SQLite foreign-key enforcement before passing the connection to
 * the database object. onValidateSchema rebuilds each table's expected columns, foreign keys and
 * indexes from literals and reads the real ones from the connection. It returns a failed result at
 * the first table that differs, or a passing result when all sixteen match.
 */
package database

import androidx.room.RoomOpenDelegate
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import prirelor.quasi.tv.data.database.QuasiDatabase_Impl

// Room open delegate for schema version 11: creates, drops and validates the tables.
class QuasiDatabaseSchemaDelegate(
  val database: QuasiDatabase_Impl
) : RoomOpenDelegate(
  version = 11,
  identityHash = "27cdc21ffec6aac9f846d9a0be3368f8",
  legacyIdentityHash = "bb4ab90c3bfe2899c6cd6e9b3442ed79",
) {
  /**
   * Runs every CREATE statement in one fixed sequence. Each uses IF NOT EXISTS, so a second run
   * against a file that already holds these tables or indexes leaves them unchanged instead of
   * failing. These statements must stay in step with onValidateSchema: a column, type,
   * nullability, key or index changed here but not there makes validation fail on the next open.
   */
  override fun createAllTables(connection: SQLiteConnection) {
    // show is keyed by a TEXT id rather than an integer. Its studioId foreign key names studio,
    // which is created a few statements later; SQLite accepts a reference to a table that does not
    // yet exist and checks the key only when rows change.
    connection.execSQL("CREATE TABLE IF NOT EXISTS `show` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `key` TEXT NOT NULL, `studioId` INTEGER NOT NULL, `year` INTEGER NOT NULL, `thumb` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`studioId`) REFERENCES `studio`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
    // A plain, non-unique index, so two shows may share a name; lookups and ordering by name can
    // use it.
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_show_name` ON `show` (`name`)")
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_show_studioId` ON `show` (`studioId`)")
    // COLLATE NOCASE on name, together with the unique index below, makes genre names unique
    // without regard to ASCII case: inserting Drama after drama violates the index. AUTOINCREMENT
    // makes SQLite never hand out an id again after its row is deleted.
    connection.execSQL("CREATE TABLE IF NOT EXISTS `genre` (`name` TEXT NOT NULL COLLATE NOCASE, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
    connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_genre_name` ON `genre` (`name`)")
    // studio follows the same pattern as genre: a case-insensitive name kept unique by its index,
    // and an autoincrementing integer id that show.studioId points at.
    connection.execSQL("CREATE TABLE IF NOT EXISTS `studio` (`name` TEXT NOT NULL COLLATE NOCASE, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
    connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_studio_name` ON `studio` (`name`)")
    // Join table linking genres to shows, with its own surrogate id. Both foreign keys cascade on
    // delete, so once enforcement is on (see onOpen), deleting a genre or a show also deletes its
    // link rows. No unique constraint covers the pair, so the same genre and show can be linked
    // more than once.
    connection.execSQL("CREATE TABLE IF NOT EXISTS `genre_show_relation` (`genreId` INTEGER NOT NULL, `showId` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`genreId`) REFERENCES `genre`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`showId`) REFERENCES `show`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
    // An index on each foreign-key column lets SQLite find child rows quickly when a parent delete
    // cascades, and when listing the genres of a show or the shows of a genre.
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_genre_show_relation_genreId` ON `genre_show_relation` (`genreId`)")
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_genre_show_relation_showId` ON `genre_show_relation` (`showId`)")
    // An episode can point at a show, a movie, both or neither through two nullable TEXT columns,
    // each with its own foreign key. SQLite skips the check when the child column is NULL, so an
    // episode with showId NULL and movieId set is checked only against movie. Both keys use NO
    // ACTION, so with enforcement on, deleting a show or movie that still has episodes fails.
    connection.execSQL("CREATE TABLE IF NOT EXISTS `episode` (`id` TEXT NOT NULL, `show` TEXT NOT NULL, `title` TEXT NOT NULL, `url` TEXT NOT NULL, `thumb` TEXT NOT NULL, `seasonNumber` INTEGER NOT NULL, `episodeNumber` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `showId` TEXT, `movieId` TEXT, `audioSupported` INTEGER NOT NULL, `videoSupported` INTEGER NOT NULL, `audioFormats` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`showId`) REFERENCES `show`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`movieId`) REFERENCES `movie`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
    // Indexes on both reference columns, so a parent delete or a lookup of a show's or movie's
    // episodes does not scan the whole table.
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_episode_showId` ON `episode` (`showId`)")
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_episode_movieId` ON `episode` (`movieId`)")
    // Channel names are unique regardless of ASCII case, through NOCASE and the unique index
    // below. custom and hidden are NOT NULL INTEGER columns. ownerId may be NULL and has no
    // foreign key, so the database does not check it against any table.
    connection.execSQL("CREATE TABLE IF NOT EXISTS `channel` (`name` TEXT NOT NULL COLLATE NOCASE, `rules` TEXT NOT NULL, `custom` INTEGER NOT NULL, `hidden` INTEGER NOT NULL, `ownerId` INTEGER, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
    connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_channel_name` ON `channel` (`name`)")
    // Each row ties one episode id to one channel id with start, end and duration values. Both
    // foreign keys are NO ACTION: with enforcement on, a channel or episode that still has rows
    // here cannot be deleted.
    connection.execSQL("CREATE TABLE IF NOT EXISTS `scheduled_episodes` (`channelId` INTEGER NOT NULL, `episodeId` TEXT NOT NULL, `startDate` INTEGER NOT NULL, `endDate` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`episodeId`) REFERENCES `episode`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`channelId`) REFERENCES `channel`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
    // Four separate single-column indexes on startDate, endDate, channelId and episodeId. A query
    // filtering on one of them can use its index, and the two foreign-key indexes also serve
    // parent deletes.
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_scheduled_episodes_startDate` ON `scheduled_episodes` (`startDate`)")
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_scheduled_episodes_endDate` ON `scheduled_episodes` (`endDate`)")
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_scheduled_episodes_channelId` ON `scheduled_episodes` (`channelId`)")
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_scheduled_episodes_episodeId` ON `scheduled_episodes` (`episodeId`)")
    // show_status declares no foreign keys, so its rows are neither checked nor removed when a
    // channel or show changes. Only channelId is indexed, and showId is TEXT like show.id.
    connection.execSQL("CREATE TABLE IF NOT EXISTS `show_status` (`channelId` INTEGER NOT NULL, `showId` TEXT NOT NULL, `seasonNumber` INTEGER NOT NULL, `episodeNumber` INTEGER NOT NULL, `lastScheduled` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_show_status_channelId` ON `show_status` (`channelId`)")
    // server is keyed by a TEXT id and holds local and remote address and port pairs plus an auth
    // token, all NOT NULL. Its name is indexed but not unique.
    connection.execSQL("CREATE TABLE IF NOT EXISTS `server` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `httpsRequired` INTEGER NOT NULL, `localAddress` TEXT NOT NULL, `localPort` INTEGER NOT NULL, `remoteAddress` TEXT NOT NULL, `remotePort` INTEGER NOT NULL, `authToken` TEXT NOT NULL, PRIMARY KEY(`id`))")
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_server_name` ON `server` (`name`)")
    // movie has no foreign keys and no index beyond its TEXT primary key. episode and
    // genre_movie_relation both reference its id.
    connection.execSQL("CREATE TABLE IF NOT EXISTS `movie` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `key` TEXT NOT NULL, `year` INTEGER NOT NULL, `contentRating` TEXT NOT NULL, `thumb` TEXT NOT NULL, PRIMARY KEY(`id`))")
    // Same shape as genre_show_relation, except that movieId is TEXT to match movie.id. Both keys
    // cascade on delete.
    connection.execSQL("CREATE TABLE IF NOT EXISTS `genre_movie_relation` (`genreId` INTEGER NOT NULL, `movieId` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`genreId`) REFERENCES `genre`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`movieId`) REFERENCES `movie`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_genre_movie_relation_genreId` ON `genre_movie_relation` (`genreId`)")
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_genre_movie_relation_movieId` ON `genre_movie_relation` (`movieId`)")
    // Like show_status, movie_status declares no foreign keys and indexes only channelId.
    connection.execSQL("CREATE TABLE IF NOT EXISTS `movie_status` (`channelId` INTEGER NOT NULL, `movieId` TEXT NOT NULL, `lastScheduled` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_movie_status_channelId` ON `movie_status` (`channelId`)")
    // pin is the only nullable column here. No index or unique constraint covers name, so two
    // profiles can share one.
    connection.execSQL("CREATE TABLE IF NOT EXISTS `profile` (`name` TEXT NOT NULL, `permissions` TEXT NOT NULL, `imageUrl` TEXT NOT NULL, `pin` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
    // Join table between profiles and channels. Once enforcement is on, deleting either parent
    // cascades to its link rows.
    connection.execSQL("CREATE TABLE IF NOT EXISTS `profile_channel_relation` (`profileId` INTEGER NOT NULL, `channelId` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`profileId`) REFERENCES `profile`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`channelId`) REFERENCES `channel`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_profile_channel_relation_profileId` ON `profile_channel_relation` (`profileId`)")
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_profile_channel_relation_channelId` ON `profile_channel_relation` (`channelId`)")
    // playlist and collection have the same four columns and a TEXT primary key. contents holds a
    // single TEXT value, and neither table has indexes or foreign keys.
    connection.execSQL("CREATE TABLE IF NOT EXISTS `playlist` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, `contents` TEXT NOT NULL, PRIMARY KEY(`id`))")
    connection.execSQL("CREATE TABLE IF NOT EXISTS `collection` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, `contents` TEXT NOT NULL, PRIMARY KEY(`id`))")
    // room_master_table is outside the entity tables: dropAllTables does not drop it and
    // onValidateSchema does not check it.
    connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
    // INSERT OR REPLACE with a fixed id keeps a single row, so a later run replaces it instead of
    // adding a second. The hash written here is the same literal as identityHash in the
    // constructor call, and the two must stay equal.
    connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '27cdc21ffec6aac9f846d9a0be3368f8')")
  }

  /**
   * Drops each entity table that createAllTables creates, using IF EXISTS so tables already gone
   * are skipped. SQLite removes each table's indexes along with it, and room_master_table stays in
   * place.
   */
  override fun dropAllTables(connection: SQLiteConnection) {
    connection.execSQL("DROP TABLE IF EXISTS `show`")
    connection.execSQL("DROP TABLE IF EXISTS `genre`")
    connection.execSQL("DROP TABLE IF EXISTS `studio`")
    connection.execSQL("DROP TABLE IF EXISTS `genre_show_relation`")
    connection.execSQL("DROP TABLE IF EXISTS `episode`")
    connection.execSQL("DROP TABLE IF EXISTS `channel`")
    connection.execSQL("DROP TABLE IF EXISTS `scheduled_episodes`")
    connection.execSQL("DROP TABLE IF EXISTS `show_status`")
    connection.execSQL("DROP TABLE IF EXISTS `server`")
    connection.execSQL("DROP TABLE IF EXISTS `movie`")
    connection.execSQL("DROP TABLE IF EXISTS `genre_movie_relation`")
    connection.execSQL("DROP TABLE IF EXISTS `movie_status`")
    connection.execSQL("DROP TABLE IF EXISTS `profile`")
    connection.execSQL("DROP TABLE IF EXISTS `profile_channel_relation`")
    connection.execSQL("DROP TABLE IF EXISTS `playlist`")
    connection.execSQL("DROP TABLE IF EXISTS `collection`")
  }

  /**
   * Empty: nothing extra runs once the tables have been created.
   */
  override fun onCreate(connection: SQLiteConnection) {
  }

  /**
   * Called each time the database is opened.
   */
  override fun onOpen(connection: SQLiteConnection) {
    // SQLite leaves foreign-key enforcement off by default and the setting lasts only for one
    // connection, so it is set on every open. Without it, none of the CASCADE or NO ACTION clauses
    // in createAllTables would be applied.
    connection.execSQL("PRAGMA foreign_keys = ON")
    database.initInvalidationTracker(connection)
  }

  /**
   * Empty: no extra work is done after migrations.
   */
  override fun onPostMigrate(connection: SQLiteConnection) {
  }

  override fun onPreMigrate(connection: SQLiteConnection) {
    // Before any migration runs, the library helper drops FTS sync triggers found on the
    // connection.
    dropFtsSyncTriggers(connection)
  }

  /**
   * Compares the live schema with the expected one, table by table, in the same order as
   * createAllTables. For each table it fills a column map, a foreign-key set and an index set,
   * wraps them in a TableInfo, reads the actual TableInfo from the connection and compares the two
   * with !=. The first table that differs returns isValid = false with a message naming the table
   * and its entity class and printing both descriptions, and later tables go unchecked.
   */
  override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
    // Columns are keyed by name, so the order of the put calls does not matter; putting the same
    // name twice would replace the earlier entry.
    val _columnsShow: MutableMap<String, TableInfo.Column> = mutableMapOf()

    _columnsShow.put("id", TableInfo.Column(
      name = "id",
      type = "TEXT",
      notNull = true,
      primaryKeyPosition = 1,
      defaultValue = null,
      createdFrom = 1
    ))

    // notNull must agree with NOT NULL in the CREATE statement; changing nullability on only one
    // side fails validation.
    _columnsShow.put("name", TableInfo.Column(
      name = "name",
      type = "TEXT",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsShow.put("key", TableInfo.Column(
      name = "key",
      type = "TEXT",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsShow.put("studioId", TableInfo.Column(
      name = "studioId",
      type = "INTEGER",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsShow.put("year", TableInfo.Column(
      name = "year",
      type = "INTEGER",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsShow.put("thumb", TableInfo.Column(
      name = "thumb",
      type = "TEXT",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    // Foreign keys go into a set, so equality does not depend on the order in which they are
    // added.
    val _foreignKeysShow: MutableSet<TableInfo.ForeignKey> = mutableSetOf()

    // onDelete and onUpdate are the action names as written in the CREATE statement. The column
    // lists pair up by position: studioId in show maps to id in studio.
    _foreignKeysShow.add(TableInfo.ForeignKey(
      referenceTable = "studio",
      onDelete = "NO ACTION",
      onUpdate = "NO ACTION",
      columnNames = listOf("studioId"),
      referenceColumnNames = listOf("id")
    ))

    // Indexes also form a set. Each lists its columns and one sort order per column, ASC here
    // because the CREATE INDEX statements give no direction.
    val _indicesShow: MutableSet<TableInfo.Index> = mutableSetOf()

    _indicesShow.add(TableInfo.Index(
      name = "index_show_name",
      unique = false,
      columns = listOf("name"),
      orders = listOf("ASC")
    ))

    _indicesShow.add(TableInfo.Index(
      name = "index_show_studioId",
      unique = false,
      columns = listOf("studioId"),
      orders = listOf("ASC")
    ))

    // The expected description of show, built only from the literals above.
    val _existingShow: TableInfo = TableInfo("show", _columnsShow, _foreignKeysShow, _indicesShow)

    // Reads the columns, foreign keys and indexes that show actually has on this connection.
    val _infoShow: TableInfo = TableInfo.read(connection, "show")

    // Example: if the stored show table had studioId without NOT NULL, its live Column would carry
    // notNull false. The two TableInfo values would differ, and the method would return here
    // without checking genre or any later table.
    if (_existingShow != _infoShow) {
      return ValidationResult(isValid = false,
          expectedFoundMsg = "show(prirelor.quasi.tv.data.database.entity.ShowEntity).\n" +
              " Expected:\n" + _existingShow + "\n" +
              " Found:\n" + _infoShow)
    }

    // genre declares no foreign keys, so its set stays empty and is compared as an empty set.
    val _columnsGenre: MutableMap<String, TableInfo.Column> = mutableMapOf()

    _columnsGenre.put("name", TableInfo.Column(
      name = "name",
      type = "TEXT",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    // id is INTEGER with key position 1, matching INTEGER PRIMARY KEY AUTOINCREMENT. None of the
    // Column fields passed here records the AUTOINCREMENT keyword.
    _columnsGenre.put("id", TableInfo.Column(
      name = "id",
      type = "INTEGER",
      notNull = true,
      primaryKeyPosition = 1,
      defaultValue = null,
      createdFrom = 1
    ))

    val _foreignKeysGenre: MutableSet<TableInfo.ForeignKey> = mutableSetOf()

    val _indicesGenre: MutableSet<TableInfo.Index> = mutableSetOf()

    // unique = true must agree with CREATE UNIQUE INDEX; a plain index with the same name and
    // column would not match.
    _indicesGenre.add(TableInfo.Index(
      name = "index_genre_name",
      unique = true,
      columns = listOf("name"),
      orders = listOf("ASC")
    ))

    val _existingGenre: TableInfo = TableInfo("genre", _columnsGenre, _foreignKeysGenre,
        _indicesGenre)

    val _infoGenre: TableInfo = TableInfo.read(connection, "genre")

    // A failed check reports the table name, the entity class in parentheses, and then Expected
    // and Found blocks built from each TableInfo's string form.
    if (_existingGenre != _infoGenre) {
      return ValidationResult(isValid = false,
          expectedFoundMsg = "genre(prirelor.quasi.tv.data.database.entity.GenreEntity).\n" +
              " Expected:\n" + _existingGenre + "\n" +
              " Found:\n" + _infoGenre)
    }

    val _columnsStudio: MutableMap<String, TableInfo.Column> = mutableMapOf()

    _columnsStudio.put("name", TableInfo.Column(
      name = "name",
      type = "TEXT",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsStudio.put("id", TableInfo.Column(
      name = "id",
      type = "INTEGER",
      notNull = true,
      primaryKeyPosition = 1,
      defaultValue = null,
      createdFrom = 1
    ))

    val _foreignKeysStudio: MutableSet<TableInfo.ForeignKey> = mutableSetOf()

    val _indicesStudio: MutableSet<TableInfo.Index> = mutableSetOf()

    _indicesStudio.add(TableInfo.Index(
      name = "index_studio_name",
      unique = true,
      columns = listOf("name"),
      orders = listOf("ASC")
    ))

    val _existingStudio: TableInfo = TableInfo("studio", _columnsStudio, _foreignKeysStudio,
        _indicesStudio)

    val _infoStudio: TableInfo = TableInfo.read(connection, "studio")

    if (_existingStudio != _infoStudio) {
      return ValidationResult(isValid = false,
          expectedFoundMsg = "studio(prirelor.quasi.tv.data.database.entity.StudioEntity).\n" +
              " Expected:\n" + _existingStudio + "\n" +
              " Found:\n" + _infoStudio)
    }

    // The join table's own id is its only primary-key column; genreId and showId sit at position
    // 0.
    val _columnsGenreShowRelation: MutableMap<String, TableInfo.Column> = mutableMapOf()

    _columnsGenreShowRelation.put("genreId", TableInfo.Column(
      name = "genreId",
      type = "INTEGER",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsGenreShowRelation.put("showId", TableInfo.Column(
      name = "showId",
      type = "INTEGER",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsGenreShowRelation.put("id", TableInfo.Column(
      name = "id",
      type = "INTEGER",
      notNull = true,
      primaryKeyPosition = 1,
      defaultValue = null,
      createdFrom = 1
    ))

    val _foreignKeysGenreShowRelation: MutableSet<TableInfo.ForeignKey> = mutableSetOf()

    // Both foreign keys here use CASCADE on delete, as the CREATE statement does; changing either
    // action on one side only fails validation.
    _foreignKeysGenreShowRelation.add(TableInfo.ForeignKey(
      referenceTable = "genre",
      onDelete = "CASCADE",
      onUpdate = "NO ACTION",
      columnNames = listOf("genreId"),
      referenceColumnNames = listOf("id")
    ))

    _foreignKeysGenreShowRelation.add(TableInfo.ForeignKey(
      referenceTable = "show",
      onDelete = "CASCADE",
      onUpdate = "NO ACTION",
      columnNames = listOf("showId"),
      referenceColumnNames = listOf("id")
    ))

    val _indicesGenreShowRelation: MutableSet<TableInfo.Index> = mutableSetOf()

    _indicesGenreShowRelation.add(TableInfo.Index(
      name = "index_genre_show_relation_genreId",
      unique = false,
      columns = listOf("genreId"),
      orders = listOf("ASC")
    ))

    _indicesGenreShowRelation.add(TableInfo.Index(
      name = "index_genre_show_relation_showId",
      unique = false,
      columns = listOf("showId"),
      orders = listOf("ASC")
    ))

    val _existingGenreShowRelation: TableInfo = TableInfo("genre_show_relation",
        _columnsGenreShowRelation, _foreignKeysGenreShowRelation, _indicesGenreShowRelation)

    val _infoGenreShowRelation: TableInfo = TableInfo.read(connection, "genre_show_relation")

    if (_existingGenreShowRelation != _infoGenreShowRelation) {
      return ValidationResult(isValid = false,
          expectedFoundMsg = "genre_show_relation(prirelor.quasi.tv.data.database.entity.GenreShowRelationEntity).\n" +
              " Expected:\n" + _existingGenreShowRelation + "\n" +
              " Found:\n" + _infoGenreShowRelation)
    }

    // episode has thirteen columns, more than any other table, and every one must be listed here
    // for the column maps to be equal.
    val _columnsEpisode: MutableMap<String, TableInfo.Column> = mutableMapOf()

    _columnsEpisode.put("id", TableInfo.Column(
      name = "id",
      type = "TEXT",
      notNull = true,
      primaryKeyPosition = 1,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsEpisode.put("show", TableInfo.Column(
      name = "show",
      type = "TEXT",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsEpisode.put("title", TableInfo.Column(
      name = "title",
      type = "TEXT",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsEpisode.put("url", TableInfo.Column(
      name = "url",
      type = "TEXT",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsEpisode.put("thumb", TableInfo.Column(
      name = "thumb",
      type = "TEXT",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsEpisode.put("seasonNumber", TableInfo.Column(
      name = "seasonNumber",
      type = "INTEGER",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsEpisode.put("episodeNumber", TableInfo.Column(
      name = "episodeNumber",
      type = "INTEGER",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsEpisode.put("duration", TableInfo.Column(
      name = "duration",
      type = "INTEGER",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    // showId and movieId are the only nullable columns in episode, matching the two columns
    // without NOT NULL in createAllTables.
    _columnsEpisode.put("showId", TableInfo.Column(
      name = "showId",
      type = "TEXT",
      notNull = false,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsEpisode.put("movieId", TableInfo.Column(
      name = "movieId",
      type = "TEXT",
      notNull = false,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsEpisode.put("audioSupported", TableInfo.Column(
      name = "audioSupported",
      type = "INTEGER",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsEpisode.put("videoSupported", TableInfo.Column(
      name = "videoSupported",
      type = "INTEGER",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsEpisode.put("audioFormats", TableInfo.Column(
      name = "audioFormats",
      type = "TEXT",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    val _foreignKeysEpisode: MutableSet<TableInfo.ForeignKey> = mutableSetOf()

    // Two foreign keys, one for each parent table, both NO ACTION on delete and on update.
    _foreignKeysEpisode.add(TableInfo.ForeignKey(
      referenceTable = "show",
      onDelete = "NO ACTION",
      onUpdate = "NO ACTION",
      columnNames = listOf("showId"),
      referenceColumnNames = listOf("id")
    ))

    _foreignKeysEpisode.add(TableInfo.ForeignKey(
      referenceTable = "movie",
      onDelete = "NO ACTION",
      onUpdate = "NO ACTION",
      columnNames = listOf("movieId"),
      referenceColumnNames = listOf("id")
    ))

    val _indicesEpisode: MutableSet<TableInfo.Index> = mutableSetOf()

    _indicesEpisode.add(TableInfo.Index(
      name = "index_episode_showId",
      unique = false,
      columns = listOf("showId"),
      orders = listOf("ASC")
    ))

    _indicesEpisode.add(TableInfo.Index(
      name = "index_episode_movieId",
      unique = false,
      columns = listOf("movieId"),
      orders = listOf("ASC")
    ))

    val _existingEpisode: TableInfo = TableInfo("episode", _columnsEpisode, _foreignKeysEpisode,
        _indicesEpisode)

    val _infoEpisode: TableInfo = TableInfo.read(connection, "episode")

    // Example: a file whose episode table lacks audioFormats gives a live map of twelve columns
    // against the thirteen built here. The maps differ, and the method returns at this point after
    // show, genre, studio and genre_show_relation have passed.
    if (_existingEpisode != _infoEpisode) {
      return ValidationResult(isValid = false,
          expectedFoundMsg = "episode(prirelor.quasi.tv.data.database.entity.EpisodeEntity).\n" +
              " Expected:\n" + _existingEpisode + "\n" +
              " Found:\n" + _infoEpisode)
    }

    // channel declares no foreign keys, so ownerId appears only as a nullable column and the
    // foreign-key set stays empty.
    val _columnsChannel: MutableMap<String, TableInfo.Column> = mutableMapOf()

    _columnsChannel.put("name", TableInfo.Column(
      name = "name",
      type = "TEXT",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsChannel.put("rules", TableInfo.Column(
      name = "rules",
      type = "TEXT",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsChannel.put("custom", TableInfo.Column(
      name = "custom",
      type = "INTEGER",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsChannel.put("hidden", TableInfo.Column(
      name = "hidden",
      type = "INTEGER",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsChannel.put("ownerId", TableInfo.Column(
      name = "ownerId",
      type = "INTEGER",
      notNull = false,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsChannel.put("id", TableInfo.Column(
      name = "id",
      type = "INTEGER",
      notNull = true,
      primaryKeyPosition = 1,
      defaultValue = null,
      createdFrom = 1
    ))

    val _foreignKeysChannel: MutableSet<TableInfo.ForeignKey> = mutableSetOf()

    val _indicesChannel: MutableSet<TableInfo.Index> = mutableSetOf()

    // This check confirms that the unique index on name exists. The NOCASE collation on the column
    // is not among the Column fields passed above.
    _indicesChannel.add(TableInfo.Index(
      name = "index_channel_name",
      unique = true,
      columns = listOf("name"),
      orders = listOf("ASC")
    ))

    val _existingChannel: TableInfo = TableInfo("channel", _columnsChannel, _foreignKeysChannel,
        _indicesChannel)

    val _infoChannel: TableInfo = TableInfo.read(connection, "channel")

    if (_existingChannel != _infoChannel) {
      return ValidationResult(isValid = false,
          expectedFoundMsg = "channel(prirelor.quasi.tv.data.database.entity.ChannelEntity).\n" +
              " Expected:\n" + _existingChannel + "\n" +
              " Found:\n" + _infoChannel)
    }

    // scheduled_episodes pairs an INTEGER channelId with a TEXT episodeId, each matching the id
    // type of the table it references.
    val _columnsScheduledEpisodes: MutableMap<String, TableInfo.Column> = mutableMapOf()

    _columnsScheduledEpisodes.put("channelId", TableInfo.Column(
      name = "channelId",
      type = "INTEGER",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsScheduledEpisodes.put("episodeId", TableInfo.Column(
      name = "episodeId",
      type = "TEXT",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsScheduledEpisodes.put("startDate", TableInfo.Column(
      name = "startDate",
      type = "INTEGER",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsScheduledEpisodes.put("endDate", TableInfo.Column(
      name = "endDate",
      type = "INTEGER",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsScheduledEpisodes.put("duration", TableInfo.Column(
      name = "duration",
      type = "INTEGER",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsScheduledEpisodes.put("id", TableInfo.Column(
      name = "id",
      type = "INTEGER",
      notNull = true,
      primaryKeyPosition = 1,
      defaultValue = null,
      createdFrom = 1
    ))

    val _foreignKeysScheduledEpisodes: MutableSet<TableInfo.ForeignKey> = mutableSetOf()

    _foreignKeysScheduledEpisodes.add(TableInfo.ForeignKey(
      referenceTable = "episode",
      onDelete = "NO ACTION",
      onUpdate = "NO ACTION",
      columnNames = listOf("episodeId"),
      referenceColumnNames = listOf("id")
    ))

    _foreignKeysScheduledEpisodes.add(TableInfo.ForeignKey(
      referenceTable = "channel",
      onDelete = "NO ACTION",
      onUpdate = "NO ACTION",
      columnNames = listOf("channelId"),
      referenceColumnNames = listOf("id")
    ))

    val _indicesScheduledEpisodes: MutableSet<TableInfo.Index> = mutableSetOf()

    // Four non-unique single-column indexes; the live table must carry each of them under exactly
    // these names.
    _indicesScheduledEpisodes.add(TableInfo.Index(
      name = "index_scheduled_episodes_startDate",
      unique = false,
      columns = listOf("startDate"),
      orders = listOf("ASC")
    ))

    _indicesScheduledEpisodes.add(TableInfo.Index(
      name = "index_scheduled_episodes_endDate",
      unique = false,
      columns = listOf("endDate"),
      orders = listOf("ASC")
    ))

    _indicesScheduledEpisodes.add(TableInfo.Index(
      name = "index_scheduled_episodes_channelId",
      unique = false,
      columns = listOf("channelId"),
      orders = listOf("ASC")
    ))

    _indicesScheduledEpisodes.add(TableInfo.Index(
      name = "index_scheduled_episodes_episodeId",
      unique = false,
      columns = listOf("episodeId"),
      orders = listOf("ASC")
    ))

    val _existingScheduledEpisodes: TableInfo = TableInfo("scheduled_episodes",
        _columnsScheduledEpisodes, _foreignKeysScheduledEpisodes, _indicesScheduledEpisodes)

    val _infoScheduledEpisodes: TableInfo = TableInfo.read(connection, "scheduled_episodes")

    if (_existingScheduledEpisodes != _infoScheduledEpisodes) {
      return ValidationResult(isValid = false,
          expectedFoundMsg = "scheduled_episodes(prirelor.quasi.tv.data.database.entity.ScheduledEpisodeEntity).\n" +
              " Expected:\n" + _existingScheduledEpisodes + "\n" +
              " Found:\n" + _infoScheduledEpisodes)
    }

    // show_status ends up with an empty foreign-key set and a single channelId index, the same
    // layout that movie_status has below.
    val _columnsShowStatus: MutableMap<String, TableInfo.Column> = mutableMapOf()

    _columnsShowStatus.put("channelId", TableInfo.Column(
      name = "channelId",
      type = "INTEGER",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsShowStatus.put("showId", TableInfo.Column(
      name = "showId",
      type = "TEXT",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsShowStatus.put("seasonNumber", TableInfo.Column(
      name = "seasonNumber",
      type = "INTEGER",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsShowStatus.put("episodeNumber", TableInfo.Column(
      name = "episodeNumber",
      type = "INTEGER",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsShowStatus.put("lastScheduled", TableInfo.Column(
      name = "lastScheduled",
      type = "INTEGER",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsShowStatus.put("id", TableInfo.Column(
      name = "id",
      type = "INTEGER",
      notNull = true,
      primaryKeyPosition = 1,
      defaultValue = null,
      createdFrom = 1
    ))

    val _foreignKeysShowStatus: MutableSet<TableInfo.ForeignKey> = mutableSetOf()

    val _indicesShowStatus: MutableSet<TableInfo.Index> = mutableSetOf()

    _indicesShowStatus.add(TableInfo.Index(
      name = "index_show_status_channelId",
      unique = false,
      columns = listOf("channelId"),
      orders = listOf("ASC")
    ))

    val _existingShowStatus: TableInfo = TableInfo("show_status", _columnsShowStatus,
        _foreignKeysShowStatus, _indicesShowStatus)

    val _infoShowStatus: TableInfo = TableInfo.read(connection, "show_status")

    if (_existingShowStatus != _infoShowStatus) {
      return ValidationResult(isValid = false,
          expectedFoundMsg = "show_status(prirelor.quasi.tv.data.database.entity.ShowStatusEntity).\n" +
              " Expected:\n" + _existingShowStatus + "\n" +
              " Found:\n" + _infoShowStatus)
    }

    // server has eight NOT NULL columns, with ports as INTEGER and addresses as TEXT.
    val _columnsServer: MutableMap<String, TableInfo.Column> = mutableMapOf()

    _columnsServer.put("id", TableInfo.Column(
      name = "id",
      type = "TEXT",
      notNull = true,
      primaryKeyPosition = 1,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsServer.put("name", TableInfo.Column(
      name = "name",
      type = "TEXT",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsServer.put("httpsRequired", TableInfo.Column(
      name = "httpsRequired",
      type = "INTEGER",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsServer.put("localAddress", TableInfo.Column(
      name = "localAddress",
      type = "TEXT",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsServer.put("localPort", TableInfo.Column(
      name = "localPort",
      type = "INTEGER",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsServer.put("remoteAddress", TableInfo.Column(
      name = "remoteAddress",
      type = "TEXT",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsServer.put("remotePort", TableInfo.Column(
      name = "remotePort",
      type = "INTEGER",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsServer.put("authToken", TableInfo.Column(
      name = "authToken",
      type = "TEXT",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    val _foreignKeysServer: MutableSet<TableInfo.ForeignKey> = mutableSetOf()

    val _indicesServer: MutableSet<TableInfo.Index> = mutableSetOf()

    // The name index uses unique = false, matching CREATE INDEX rather than CREATE UNIQUE INDEX.
    _indicesServer.add(TableInfo.Index(
      name = "index_server_name",
      unique = false,
      columns = listOf("name"),
      orders = listOf("ASC")
    ))

    val _existingServer: TableInfo = TableInfo("server", _columnsServer, _foreignKeysServer,
        _indicesServer)

    val _infoServer: TableInfo = TableInfo.read(connection, "server")

    if (_existingServer != _infoServer) {
      return ValidationResult(isValid = false,
          expectedFoundMsg = "server(prirelor.quasi.tv.data.database.entity.ServerEntity).\n" +
              " Expected:\n" + _existingServer + "\n" +
              " Found:\n" + _infoServer)
    }

    // movie has six columns; contentRating is TEXT and NOT NULL.
    val _columnsMovie: MutableMap<String, TableInfo.Column> = mutableMapOf()

    _columnsMovie.put("id", TableInfo.Column(
      name = "id",
      type = "TEXT",
      notNull = true,
      primaryKeyPosition = 1,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsMovie.put("name", TableInfo.Column(
      name = "name",
      type = "TEXT",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsMovie.put("key", TableInfo.Column(
      name = "key",
      type = "TEXT",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsMovie.put("year", TableInfo.Column(
      name = "year",
      type = "INTEGER",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsMovie.put("contentRating", TableInfo.Column(
      name = "contentRating",
      type = "TEXT",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsMovie.put("thumb", TableInfo.Column(
      name = "thumb",
      type = "TEXT",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    // movie declares no foreign keys and no indexes, so both this set and the next stay empty.
    val _foreignKeysMovie: MutableSet<TableInfo.ForeignKey> = mutableSetOf()

    val _indicesMovie: MutableSet<TableInfo.Index> = mutableSetOf()

    val _existingMovie: TableInfo = TableInfo("movie", _columnsMovie, _foreignKeysMovie,
        _indicesMovie)

    val _infoMovie: TableInfo = TableInfo.read(connection, "movie")

    if (_existingMovie != _infoMovie) {
      return ValidationResult(isValid = false,
          expectedFoundMsg = "movie(prirelor.quasi.tv.data.database.entity.MovieEntity).\n" +
              " Expected:\n" + _existingMovie + "\n" +
              " Found:\n" + _infoMovie)
    }

    // Unlike genre_show_relation, the second link column here, movieId, is TEXT.
    val _columnsGenreMovieRelation: MutableMap<String, TableInfo.Column> = mutableMapOf()

    _columnsGenreMovieRelation.put("genreId", TableInfo.Column(
      name = "genreId",
      type = "INTEGER",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsGenreMovieRelation.put("movieId", TableInfo.Column(
      name = "movieId",
      type = "TEXT",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsGenreMovieRelation.put("id", TableInfo.Column(
      name = "id",
      type = "INTEGER",
      notNull = true,
      primaryKeyPosition = 1,
      defaultValue = null,
      createdFrom = 1
    ))

    // Each link column cascades deletes from its own parent: genreId from genre and movieId from
    // movie.
    val _foreignKeysGenreMovieRelation: MutableSet<TableInfo.ForeignKey> = mutableSetOf()

    _foreignKeysGenreMovieRelation.add(TableInfo.ForeignKey(
      referenceTable = "genre",
      onDelete = "CASCADE",
      onUpdate = "NO ACTION",
      columnNames = listOf("genreId"),
      referenceColumnNames = listOf("id")
    ))

    _foreignKeysGenreMovieRelation.add(TableInfo.ForeignKey(
      referenceTable = "movie",
      onDelete = "CASCADE",
      onUpdate = "NO ACTION",
      columnNames = listOf("movieId"),
      referenceColumnNames = listOf("id")
    ))

    val _indicesGenreMovieRelation: MutableSet<TableInfo.Index> = mutableSetOf()

    _indicesGenreMovieRelation.add(TableInfo.Index(
      name = "index_genre_movie_relation_genreId",
      unique = false,
      columns = listOf("genreId"),
      orders = listOf("ASC")
    ))

    _indicesGenreMovieRelation.add(TableInfo.Index(
      name = "index_genre_movie_relation_movieId",
      unique = false,
      columns = listOf("movieId"),
      orders = listOf("ASC")
    ))

    val _existingGenreMovieRelation: TableInfo = TableInfo("genre_movie_relation",
        _columnsGenreMovieRelation, _foreignKeysGenreMovieRelation, _indicesGenreMovieRelation)

    val _infoGenreMovieRelation: TableInfo = TableInfo.read(connection, "genre_movie_relation")

    if (_existingGenreMovieRelation != _infoGenreMovieRelation) {
      return ValidationResult(isValid = false,
          expectedFoundMsg = "genre_movie_relation(prirelor.quasi.tv.data.database.entity.GenreMovieRelationEntity).\n" +
              " Expected:\n" + _existingGenreMovieRelation + "\n" +
              " Found:\n" + _infoGenreMovieRelation)
    }

    // movie_status has four columns and only id in the primary key; channelId and movieId are
    // plain NOT NULL columns.
    val _columnsMovieStatus: MutableMap<String, TableInfo.Column> = mutableMapOf()

    _columnsMovieStatus.put("channelId", TableInfo.Column(
      name = "channelId",
      type = "INTEGER",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsMovieStatus.put("movieId", TableInfo.Column(
      name = "movieId",
      type = "TEXT",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsMovieStatus.put("lastScheduled", TableInfo.Column(
      name = "lastScheduled",
      type = "INTEGER",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsMovieStatus.put("id", TableInfo.Column(
      name = "id",
      type = "INTEGER",
      notNull = true,
      primaryKeyPosition = 1,
      defaultValue = null,
      createdFrom = 1
    ))

    val _foreignKeysMovieStatus: MutableSet<TableInfo.ForeignKey> = mutableSetOf()

    val _indicesMovieStatus: MutableSet<TableInfo.Index> = mutableSetOf()

    _indicesMovieStatus.add(TableInfo.Index(
      name = "index_movie_status_channelId",
      unique = false,
      columns = listOf("channelId"),
      orders = listOf("ASC")
    ))

    val _existingMovieStatus: TableInfo = TableInfo("movie_status", _columnsMovieStatus,
        _foreignKeysMovieStatus, _indicesMovieStatus)

    val _infoMovieStatus: TableInfo = TableInfo.read(connection, "movie_status")

    if (_existingMovieStatus != _infoMovieStatus) {
      return ValidationResult(isValid = false,
          expectedFoundMsg = "movie_status(prirelor.quasi.tv.data.database.entity.MovieStatusEntity).\n" +
              " Expected:\n" + _existingMovieStatus + "\n" +
              " Found:\n" + _infoMovieStatus)
    }

    val _columnsProfile: MutableMap<String, TableInfo.Column> = mutableMapOf()

    _columnsProfile.put("name", TableInfo.Column(
      name = "name",
      type = "TEXT",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsProfile.put("permissions", TableInfo.Column(
      name = "permissions",
      type = "TEXT",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsProfile.put("imageUrl", TableInfo.Column(
      name = "imageUrl",
      type = "TEXT",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    // pin carries notNull = false, the one nullable column in profile; adding NOT NULL to the
    // table alone would fail validation.
    _columnsProfile.put("pin", TableInfo.Column(
      name = "pin",
      type = "TEXT",
      notNull = false,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsProfile.put("id", TableInfo.Column(
      name = "id",
      type = "INTEGER",
      notNull = true,
      primaryKeyPosition = 1,
      defaultValue = null,
      createdFrom = 1
    ))

    val _foreignKeysProfile: MutableSet<TableInfo.ForeignKey> = mutableSetOf()

    val _indicesProfile: MutableSet<TableInfo.Index> = mutableSetOf()

    val _existingProfile: TableInfo = TableInfo("profile", _columnsProfile, _foreignKeysProfile,
        _indicesProfile)

    val _infoProfile: TableInfo = TableInfo.read(connection, "profile")

    if (_existingProfile != _infoProfile) {
      return ValidationResult(isValid = false,
          expectedFoundMsg = "profile(prirelor.quasi.tv.data.database.entity.ProfileEntity).\n" +
              " Expected:\n" + _existingProfile + "\n" +
              " Found:\n" + _infoProfile)
    }

    val _columnsProfileChannelRelation: MutableMap<String, TableInfo.Column> = mutableMapOf()

    _columnsProfileChannelRelation.put("profileId", TableInfo.Column(
      name = "profileId",
      type = "INTEGER",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsProfileChannelRelation.put("channelId", TableInfo.Column(
      name = "channelId",
      type = "INTEGER",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsProfileChannelRelation.put("id", TableInfo.Column(
      name = "id",
      type = "INTEGER",
      notNull = true,
      primaryKeyPosition = 1,
      defaultValue = null,
      createdFrom = 1
    ))

    val _foreignKeysProfileChannelRelation: MutableSet<TableInfo.ForeignKey> = mutableSetOf()

    // Both links cascade on delete, and profileId and channelId each get their own index below.
    _foreignKeysProfileChannelRelation.add(TableInfo.ForeignKey(
      referenceTable = "profile",
      onDelete = "CASCADE",
      onUpdate = "NO ACTION",
      columnNames = listOf("profileId"),
      referenceColumnNames = listOf("id")
    ))

    _foreignKeysProfileChannelRelation.add(TableInfo.ForeignKey(
      referenceTable = "channel",
      onDelete = "CASCADE",
      onUpdate = "NO ACTION",
      columnNames = listOf("channelId"),
      referenceColumnNames = listOf("id")
    ))

    val _indicesProfileChannelRelation: MutableSet<TableInfo.Index> = mutableSetOf()

    _indicesProfileChannelRelation.add(TableInfo.Index(
      name = "index_profile_channel_relation_profileId",
      unique = false,
      columns = listOf("profileId"),
      orders = listOf("ASC")
    ))

    _indicesProfileChannelRelation.add(TableInfo.Index(
      name = "index_profile_channel_relation_channelId",
      unique = false,
      columns = listOf("channelId"),
      orders = listOf("ASC")
    ))

    val _existingProfileChannelRelation: TableInfo = TableInfo("profile_channel_relation",
        _columnsProfileChannelRelation, _foreignKeysProfileChannelRelation,
        _indicesProfileChannelRelation)

    val _infoProfileChannelRelation: TableInfo = TableInfo.read(connection,
        "profile_channel_relation")

    if (_existingProfileChannelRelation != _infoProfileChannelRelation) {
      return ValidationResult(isValid = false,
          expectedFoundMsg = "profile_channel_relation(prirelor.quasi.tv.data.database.entity.ProfileChannelRelationEntity).\n" +
              " Expected:\n" + _existingProfileChannelRelation + "\n" +
              " Found:\n" + _infoProfileChannelRelation)
    }

    // playlist and collection are checked with identical column lists; only the table name and the
    // entity class in the failure message differ.
    val _columnsPlaylist: MutableMap<String, TableInfo.Column> = mutableMapOf()

    _columnsPlaylist.put("id", TableInfo.Column(
      name = "id",
      type = "TEXT",
      notNull = true,
      primaryKeyPosition = 1,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsPlaylist.put("title", TableInfo.Column(
      name = "title",
      type = "TEXT",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsPlaylist.put("updatedAt", TableInfo.Column(
      name = "updatedAt",
      type = "INTEGER",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsPlaylist.put("contents", TableInfo.Column(
      name = "contents",
      type = "TEXT",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    val _foreignKeysPlaylist: MutableSet<TableInfo.ForeignKey> = mutableSetOf()

    val _indicesPlaylist: MutableSet<TableInfo.Index> = mutableSetOf()

    val _existingPlaylist: TableInfo = TableInfo("playlist", _columnsPlaylist, _foreignKeysPlaylist,
        _indicesPlaylist)

    val _infoPlaylist: TableInfo = TableInfo.read(connection, "playlist")

    if (_existingPlaylist != _infoPlaylist) {
      return ValidationResult(isValid = false,
          expectedFoundMsg = "playlist(prirelor.quasi.tv.data.database.entity.PlaylistEntity).\n" +
              " Expected:\n" + _existingPlaylist + "\n" +
              " Found:\n" + _infoPlaylist)
    }

    val _columnsCollection: MutableMap<String, TableInfo.Column> = mutableMapOf()

    _columnsCollection.put("id", TableInfo.Column(
      name = "id",
      type = "TEXT",
      notNull = true,
      primaryKeyPosition = 1,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsCollection.put("title", TableInfo.Column(
      name = "title",
      type = "TEXT",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsCollection.put("updatedAt", TableInfo.Column(
      name = "updatedAt",
      type = "INTEGER",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    _columnsCollection.put("contents", TableInfo.Column(
      name = "contents",
      type = "TEXT",
      notNull = true,
      primaryKeyPosition = 0,
      defaultValue = null,
      createdFrom = 1
    ))

    val _foreignKeysCollection: MutableSet<TableInfo.ForeignKey> = mutableSetOf()

    val _indicesCollection: MutableSet<TableInfo.Index> = mutableSetOf()

    // collection is the last table checked, and its failure message names MediaCollectionEntity as
    // the entity class.
    val _existingCollection: TableInfo = TableInfo("collection", _columnsCollection,
        _foreignKeysCollection, _indicesCollection)

    val _infoCollection: TableInfo = TableInfo.read(connection, "collection")

    if (_existingCollection != _infoCollection) {
      return ValidationResult(isValid = false,
          expectedFoundMsg = "collection(prirelor.quasi.tv.data.database.entity.MediaCollectionEntity).\n" +
              " Expected:\n" + _existingCollection + "\n" +
              " Found:\n" + _infoCollection)
    }

    // Reached only when all sixteen comparisons matched; expectedFoundMsg is null because there is
    // no difference to report.
    return ValidationResult(isValid = true, expectedFoundMsg = null)
  }
}
