/*
 * Packs several one-argument callbacks into one class selected by value. They cover library helper
 * calls, reading a channel's name, clearing the movie table, loading all studios, and joining
 * fields a and b with an equals sign.
 */
package app.config

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import prirelor.quasi.tv.data.database.entity.ChannelEntity
import prirelor.quasi.tv.data.database.entity.StudioEntity
import io.ktor.client.request.BuildersJvmKt
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.network.sockets.SocketOptions
import io.ktor.network.sockets.UDPSocketBuilder
import io.ktor.server.engine.internal.AutoReloadUtilsKt
import java.util.ArrayList

/** Shared function object; [value] selects which callback runs. */
class MappingFunction(val value: Int) : (Any?) -> Any? {

  override fun invoke(o: Any?): Any? {
    return when (value) {
      0 -> BuildersJvmKt.h(o as HttpRequestBuilder)
      1 -> UDPSocketBuilder.a(o as SocketOptions.UDPSocketOptions)
      2 -> AutoReloadUtilsKt.b(o as mb.g_2)
      3 -> (o as ChannelEntity).name
      4 -> {
        val connection = o as SQLiteConnection
        val statement = connection.prepare("DELETE FROM movie")
        // The statement is closed in finally, so it is released even when stepping throws.
        try {
          statement.step()
        } finally {
          statement.close()
        }
        Unit
      }
      5 -> {
        val connection = o as SQLiteConnection
        val statement = connection.prepare("SELECT * FROM studio")
        try {
          // Column positions are resolved once before the loop. A missing column throws before any
          // row is read, and a table with no rows yields an empty list.
          val nameIndex = getColumnIndexOrThrow(statement, "name")
          val idIndex = getColumnIndexOrThrow(statement, "id")
          val list = ArrayList<StudioEntity>()
          while (statement.step()) {
            val entity = StudioEntity(statement.getText(nameIndex))
            // The id comes from its own column and is set after the entity is built from the name.
            entity.id = statement.getLong(idIndex)
            list.add(entity)
          }
          list
        } finally {
          statement.close()
        }
      }
      else -> {
        val pair = o as ye.b_2
        "${pair.a}=${pair.b}"
      }
    }
  }
}
