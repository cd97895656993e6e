/*
 * Reads a named asset from the admin service into a byte array, copying 8 KB chunks until read
 * returns -1.
 */
package app.channel.export

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream

class ReadAssetContent(private val server: ExportChannelServer, private val assetName: String) {

	suspend fun read(): ByteArray {
		val docStream = server.adminService.assets.open(assetName)
		try {
			val byteWriter = ByteArrayOutputStream(maxOf(8192, docStream.available()))
			val buffer = ByteArray(8192)
			var numBytesRead = docStream.read(buffer)

			while (numBytesRead >= 0) {
				byteWriter.write(buffer, 0, numBytesRead)
				numBytesRead = docStream.read(buffer)
			}

			return byteWriter.toByteArray()
		} finally {
			// NonCancellable lets the close finish even when the coroutine was cancelled.
			withContext(NonCancellable + Dispatchers.IO) {
				docStream.close()
			}
		}
	}
}
