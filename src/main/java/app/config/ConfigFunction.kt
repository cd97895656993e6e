/*
 * Packs several one-argument callbacks into one class whose integer value picks the branch in
 * invoke. Branches 0 to 5 cast the argument and return a library helper's result. Branch 6 is a
 * schema migration on a SupportSQLiteDatabase, and any other value casts the argument and throws.
 */
package app.config

import androidx.sqlite.db.SupportSQLiteDatabase
import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.HttpClientPlugin
import io.ktor.client.request.BuildersJvmKt
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.cio.CIOHeaders
import io.ktor.server.application.RouteScopedPluginBuilder
import io.ktor.server.engine.ApplicationEngine
import io.ktor.server.engine.EmbeddedServerKt
import io.ktor.server.http.content.StaticContentKt

/** Shared function object; [value] selects which callback runs. */
class ConfigFunction(val value: Int) : (Any?) -> Any? {
  /**
   * Instances built here get value 7, so invoke takes the else branch.
   */
  constructor(holder: z3.q_2) : this(7)

  override fun invoke(o: Any?): Any? {
    return when (value) {
      0 -> BuildersJvmKt.a(o as HttpRequestBuilder)
      1 -> HttpClientConfig.f(o)
      2 -> HttpClientPlugin.DefaultImpls.a(o)
      3 -> CIOHeaders.b(o as CharSequence)
      4 -> EmbeddedServerKt.a(o as ApplicationEngine.Configuration)
      5 -> StaticContentKt.f(o as RouteScopedPluginBuilder<*>)
      6 -> {
        // Rebuilds the show table with a text id column.
        val database = o as SupportSQLiteDatabase
        // In SQLite, renaming keeps the old rows and also keeps the indexes under their old names.
        // That is why those index names are dropped before being recreated on the new table.
        database.execSQL("ALTER TABLE show RENAME TO temp_show")
        database.execSQL("CREATE TABLE IF NOT EXISTS `show` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `key` TEXT NOT NULL, `studioId` INTEGER NOT NULL, `year` INTEGER NOT NULL, `thumb` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`studioId`) REFERENCES `studio`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
        database.execSQL("DROP INDEX IF EXISTS index_show_name")
        database.execSQL("DROP INDEX IF EXISTS index_show_studioId")
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_show_name` ON `show` (`name`)")
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_show_studioId` ON `show` (`studioId`)")
        // Ids are cast to text, so 42 becomes '42', and every thumb starts empty.
        database.execSQL("INSERT INTO show (id, name, `key`, studioId, year, thumb) select cast(id as TEXT), name, `key`, studioId, year, '' from temp_show")
        database.execSQL("DROP TABLE temp_show")
        Unit
      }
      else -> {
        o as z3.b_2
        throw qa.i()
      }
    }
  }
}
