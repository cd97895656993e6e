/*
 * Declares one migration callback that receives a SupportSQLiteDatabase.
 */
package app.migration

interface MigrationStep {
    fun migrate(connection: androidx.sqlite.db.SupportSQLiteDatabase)
}
