/*
 * Groups single-argument callbacks under a case number fixed by the constructor, and invoke casts
 * its argument to the type that case expects. The SQLite cases prepare a statement, read or change
 * rows, and close the statement in a finally block. Case 8 migrates the channel table, and cases 1
 * to 7 only cast their argument or hand it to another function.
 */
package app.database

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.db.SupportSQLiteDatabase
import prirelor.quasi.tv.data.database.entity.GenreEntity
import prirelor.quasi.tv.data.database.entity.ProfileEntity
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.plugins.HttpPlainTextKt
import io.ktor.client.plugins.api.ClientPluginBuilder
import io.ktor.client.request.BuildersJvmKt
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.server.application.Application
import io.ktor.server.engine.EmbeddedServerKt
import io.ktor.server.http.content.StaticContentConfig
import io.ktor.server.http.content.StaticContentKt
import kotlin.coroutines.CoroutineContext

class QueryBlock(private val caseId: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = when(caseId) {
        0 -> { p1 as SQLiteConnection
            val exec = p1.prepare("SELECT DISTINCT work_spec_id FROM SystemIdInfo")
            try { val result = mutableListOf<String>()
                // DISTINCT gives each work spec id once, however many generations it has.
                while (exec.step()) { result.add(exec.getText(0)) }
                result }
            finally { exec.close() }
        }
        // An element of another type gives null rather than throwing.
        1 -> (p1 as CoroutineContext.Element) as? ae.g0_2
        2 -> BuildersJvmKt.p(p1 as HttpRequestBuilder)
        3 -> HttpClientConfig.a(p1 as HttpClientEngineConfig)
        4 -> HttpPlainTextKt.a(p1 as ClientPluginBuilder<*>)
        5 -> EmbeddedServerKt.e(p1 as Application)
        6 -> StaticContentKt.b(p1 as StaticContentConfig<*>)
        7 -> { p1 as ue.a_2
            Unit
        }
        8 -> { p1 as SupportSQLiteDatabase
            // The table is rebuilt in steps: renamed, recreated with a case-insensitive unique
            // name and a custom column, then refilled.
            p1.execSQL("ALTER TABLE channel RENAME TO temp_channel")
            p1.execSQL("CREATE TABLE IF NOT EXISTS `channel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL COLLATE NOCASE, `rules` TEXT NOT NULL, `custom` INTEGER NOT NULL)")
            // Renaming keeps the old index on temp_channel under the same name. Without this drop,
            // the IF NOT EXISTS create would skip the new table.
            p1.execSQL("DROP INDEX IF EXISTS index_channel_name")
            p1.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_channel_name` ON `channel` (`name`)")
            // Ids are copied and custom is set to 0. Two names that differ only in letter case now
            // violate the unique index and abort the insert.
            p1.execSQL("INSERT INTO channel (id, name, rules, custom) select id, name, rules, 0 from temp_channel")
            p1.execSQL("DROP TABLE temp_channel")
            Unit
        }
        9 -> { p1 as SQLiteConnection
            val exec = p1.prepare("DELETE FROM channel")
            try { exec.step() }
            finally { exec.close() }
            Unit }
        10 -> { p1 as SQLiteConnection
            val exec = p1.prepare("SELECT * FROM genre")
            try { val index0 = getColumnIndexOrThrow(exec, "name")
                val index1 = getColumnIndexOrThrow(exec, "id")
                val result = mutableListOf<GenreEntity>()
                // The id is set after construction because the constructor takes only the name.
                while (exec.step()) { val item = GenreEntity(exec.getText(index0))
                    item.id = exec.getLong(index1)
                    result.add(item) }
                result }
            finally { exec.close() }
        }
        else -> { p1 as SQLiteConnection
            val exec = p1.prepare("SELECT id, name, permissions, imageUrl FROM profile")
            try { val result = mutableListOf<ProfileEntity>()
                // Positions follow the SELECT's explicit column list, so no lookup by name is
                // needed.
                val index0 = 0
                val index1 = 1
                val index2 = 2
                val index3 = 3
                while (exec.step()) { val item = ProfileEntity(exec.getText(index1),
                        exec.getText(index2), exec.getText(index3), null)
                    item.id = exec.getLong(index0)
                    result.add(item) }
                result }
            finally { exec.close() }
        }
    }
}
