package app.migration

abstract class Migration(
    val startVersion: Int, val endVersion: Int
) {
    /**
     * Should run the necessary migrations.
     *
     * @param connection The SQLite connection for the database.
     * @throws NotImplementedError If a custom `SQLiteDriver` is provided to the database builder,
     *   overriding this function is required.
     */
    open fun migrate3(connection: h4.a_2) {
        // Only k4.a_2 connections are unwrapped and passed on. Any other type throws unless a
        // subclass overrides this function.
        if (connection !is k4.a_2) {
            throw NotImplementedError(
                "Migration functionality with a provided SQLiteDriver requires overriding the " +
                        "migrate(SQLiteConnection) function."
            )
        }
        migrate2(connection.a)
    }

    /**
     * Should run the necessary migrations.
     *
     * @param db The SQLite database.
     * @throws NotImplementedError If a custom `SQLiteDriver` is not provided to the database
     *   builder, overriding this function is required.
     */
    open fun migrate2(db: i4.a_2) {
        // The default throws, so a subclass must override this function or migrate3, depending on
        // which connection type it receives.
        throw NotImplementedError(
            "Migration functionality with a SupportSQLiteDatabase (without a provided " +
                    "SQLiteDriver) requires overriding the migrate(SupportSQLiteDatabase) function."
        )
    }
}
