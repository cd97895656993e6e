/*
 * Maps one argument to a result chosen by the index given at construction. Indices 0 to 5 cast the
 * argument and forward it to library calls. Index 6 turns every channel entity into a list item
 * sorted by title, with no filter on `custom`. Any other index formats a map entry as a "key :
 * value" line.
 */
package app.config

import conversion.transform
import prirelor.quasi.tv.data.database.entity.ChannelEntity
import prirelor.quasi.tv.ui.channels.ChannelListItem
import prirelor.quasi.tv.ui.channels.ChannelListItemTitleComparator
import io.ktor.client.engine.cio.ConnectionFactory
import io.ktor.client.plugins.websocket.cio.BuildersCioKt
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.HttpRequestKt
import io.ktor.http.URLBuilder
import io.ktor.network.sockets.SocketOptions
import io.ktor.server.http.content.PreCompressedKt
import io.ktor.server.routing.RoutingPath
import io.ktor.websocket.WebSocketDeflateExtension
import java.net.URL
import java.util.Arrays

internal class ValueMapper(
    private val index: Int,
) : Function1<Any, Any> {
    override fun invoke(arg: Any): Any {
        return when (index) {
            0 -> run { HttpRequestKt.a(arg as URLBuilder) }
            1 -> run { ConnectionFactory.b(arg as SocketOptions.TCPClientSocketOptions) }
            2 -> run { BuildersCioKt.b(arg as HttpRequestBuilder) }
            3 -> run { PreCompressedKt.j(arg as URL) }
            4 -> run { RoutingPath.Companion.b(arg as String) }
            5 -> run { WebSocketDeflateExtension.Config.a(arg as List<*>) }
            6 -> run {
                val chList = arg as List<ChannelEntity>
                chList.map { ChannelListItem(
                    name = it.name,
                    target = it.transform()
                ) }.sortedWith(ChannelListItemTitleComparator())
            }
            else -> run {
                // Example: ("formats", arrayOf("a", "b")) gives "formats : [a, b]", and a null
                // value gives "key : null".
                val (key, value) = arg as Map.Entry<String, Any?>
                // Arrays are printed by their elements
                val shown = if (value is Array<*>) Arrays.toString(value) else value
                "$key : $shown"
            }
        }
    }
}
