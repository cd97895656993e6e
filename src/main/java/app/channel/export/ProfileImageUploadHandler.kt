/*
 * Stores an uploaded profile image by writing the raw request body to a private app file named
 * after the profile id. It answers OK on success, or BadRequest when no profile id resolves.
 */
package app.channel.export

import android.content.Context
import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.routing.RoutingContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.invoke

class ProfileImageUploadHandler(private val server: ExportChannelServer) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(call: RoutingContext) {
        val profileId = server.getProfileId(call) ?: run {
            server.setStatus(call, HttpStatusCode.BadRequest)
            return
        }

        val bytes = call.call.receive<ByteArray>()

        // Runs the blocking file write on the IO dispatcher and suspends this handler until it
        // finishes, so OK is sent only after the write returns.
        Dispatchers.IO {
            ProfileImageWriter(server, profileId, bytes).write()
        }

        server.setStatus(call, HttpStatusCode.OK)

    }

    class ProfileImageWriter(
        private val server: ExportChannelServer,
        private val profileId: Long,
        private val bytes: ByteArray
    ) {
        suspend fun write() {
            val fileOutputStream = server.adminService.openFileOutput(
                "profileImage-$profileId.jpg",
                Context.MODE_PRIVATE
            )

            fileOutputStream.use { it.write(bytes) }
        }
    }
}
