package app.channel.export

import io.ktor.http.content.PartData
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.jvm.javaio.toInputStream
import kotlin.jvm.internal.Ref

/**
 * Reads channel JSON data from restore form parts.
 */
class RestorePartHandler(
    private val restoredText: Ref.ObjectRef<String>,
    private val server: ExportChannelServer
) {
    /**
     * Reads the payload of a file part and releases every part.
     */
    suspend fun handle(part: PartData) {
        if (part is PartData.FileItem) {
            part.provider().toInputStream().use {
                // Only file parts supply text. A later file part overwrites text from an earlier
                // one.
                restoredText.element = server.readBackupJson(it)
            }
        }
        // Every part is disposed, file or not.
        part.dispose()
        if (restoredText.element.length > 0) {
            return
        }
    }
}
