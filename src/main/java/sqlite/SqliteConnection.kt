/*
 * Prepares statements from SQL text on a closable connection and reports whether that connection
 * is still open.
 */
package sqlite

interface SqliteConnection : AutoCloseable {
    fun prepare(sql: String): SqliteStatement

    fun isOpen(): Boolean
}
