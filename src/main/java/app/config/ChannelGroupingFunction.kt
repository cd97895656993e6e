/*
 * Turns one argument into a result, choosing what to do by the index fixed at construction.
 * Indices 0 to 4 cast the argument and pass it to a library call. Index 2 installs WebSockets into
 * a client config. Index 4 steps an SQLite statement and returns the boxed Boolean from `step()`.
 * Any other index builds sorted channel list items from a map of source keys to channel entities.
 */
package app.config

import androidx.sqlite.SQLiteStatement
import app.channel.export.ChannelListItemNameComparator
import app.channel.export.ChannelNameComparator
import conversion.transform
import prirelor.quasi.tv.data.database.entity.ChannelEntity
import prirelor.quasi.tv.ui.channels.ChannelListItem
import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.websocket.BuildersKt
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.request.BuildersJvmKt
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.server.engine.internal.AutoReloadUtilsKt
import kotlin.reflect.KFunction

internal class ChannelGroupingFunction(
    private val index: Int,
) : Function1<Any, Any> {
    override fun invoke(arg: Any): Any {
        return when (index) {
            0 -> run { BuildersJvmKt.k(arg as HttpRequestBuilder) }
            1 -> run { BuildersKt.b(arg as HttpRequestBuilder) }
            2 -> run {
                val config = arg as HttpClientConfig<*>
                config.install(WebSockets)
            }
            3 -> run { AutoReloadUtilsKt.a(arg as KFunction<*>) }
            4 -> run {
                val statement = arg as SQLiteStatement
                statement.step()
            }
            else -> run {
                // Only entities with `custom` set become items. Single source example: {"A": [x
                // custom, y not]} gives just "x". With sources A and B it gives "x (A)" and "z
                // (B)", sorted across all sources together.
                val channelsMap = arg as Map<String, List<ChannelEntity>>
                // A single source lists plain names; several sources tag each name with its source key
                if (channelsMap.size == 1) {
                    channelsMap.values.first().filter { it.custom }.sortedWith(ChannelNameComparator()).map { ChannelListItem(
                        name = it.name,
                        target = it.transform()
                    ) }
                } else {
                    channelsMap.flatMap { (key, value) -> value.filter { it.custom }.map { ChannelListItem(
                        name = "${it.name} ($key)",
                        target = it.transform()
                    ) } }.sortedWith(ChannelListItemNameComparator())
                }
            }
        }
    }
}
