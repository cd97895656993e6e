/*
 * Gives a connection for a given name and reports whether the driver is open.
 */
package sqlite

interface SqliteDriver {
    fun prepare(name: String): SqliteConnection

    fun isOpen(): Boolean
}
