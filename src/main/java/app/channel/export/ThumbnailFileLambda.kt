/*
 * Exposes a file supplier as a suspend call returning its possibly-null File.
 */
package app.channel.export

import java.io.File
import java.util.function.Supplier

class ThumbnailFileLambda(private val fileProvider: Supplier<File?>) {
    suspend operator fun invoke(): File? = fileProvider.get()
}
