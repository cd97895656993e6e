/*
 * A server with a local and a remote endpoint; every field is var.
 */
package prirelor.quasi.tv.data.database.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ServerEntity(
    var id: String,
    var name: String,
    var httpsRequired: Boolean,
    var localAddress: String,
    var localPort: Int,
    var remoteAddress: String,
    var remotePort: Int,
    var authToken: String
) {
    fun toErrorString() : String {
        val protocol = if (httpsRequired) "https" else "http"

        return "$name: $protocol://$localAddress:$localPort | $protocol://$remoteAddress:$remotePort"
    }

}
