/*
 * Prepared statement contract: bind parameters by index, step through the result rows, read
 * columns by index or name, then reset or clear the bindings to reuse the statement before closing
 * it.
 */
package sqlite

interface SqliteStatement : AutoCloseable {
    fun step(): Boolean

    fun bindText(index: Int, value: String?)

    fun isRow(): Boolean

    fun getText(index: Int): String

    fun bindLong(index: Int, value: Long)

    fun getBlob(index: Int): ByteArray?

    fun getColumnCount(): Int

    fun getColumnName(columnIndex: Int): String

    fun getLong(index: Int): Long

    fun bindBlob(index: Int, value: ByteArray?)

    fun isNull(index: Int): Boolean

    fun bindNull(index: Int)

    fun clearBindings()

    fun reset()
}
