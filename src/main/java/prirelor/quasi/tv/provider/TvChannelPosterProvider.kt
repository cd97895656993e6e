/*
 * Serves images to other apps through a content provider. openFile looks up the remote address
 * registered for the requested Uri in a shared static map and downloads it with Glide, using the
 * client's headers. It then returns the downloaded file opened read-only. Callers must add the Uri
 * and its address to pathsByUri before the file is opened. Query, insert, update, delete and
 * getType do nothing and return zero or null.
 */
package prirelor.quasi.tv.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target.SIZE_ORIGINAL
import prirelor.quasi.tv.data.client.ClientHeaders
import com.bumptech.glide.load.model.GlideUrl as SubtitleTrack
import java.io.File
import java.util.concurrent.ExecutionException

class TvChannelPosterProvider : ContentProvider() {
    companion object {
        /**
         * Shared by every instance and keyed by content Uri; a missing entry or a null value makes
         * openFile return null.
         */
        val pathsByUri: MutableMap<Uri, String?> = mutableMapOf()
    }

    override fun onCreate(): Boolean {
        return true
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        val file = context?.let { context ->
            pathsByUri[uri]
                ?.let { SubtitleTrack(it, ClientHeaders.glideHeaders) }
                ?.let { track ->
                    Glide.with(context)
                        .downloadOnly()
                        .load(track)
                        .submit(SIZE_ORIGINAL, SIZE_ORIGINAL)
                        .let { future ->
                            try {
                                // Blocks the calling thread until the download completes; a failed
                                // download is turned into null rather than an exception.
                                future.get()
                            } catch (e: ExecutionException) {
                                null
                            }
                        }
                }
        }

        return file?.let {
            // The file is opened read-only regardless of the mode the caller requested.
            ParcelFileDescriptor.open(it, ParcelFileDescriptor.MODE_READ_ONLY)
        }
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?,
    ): Int {
        return 0
    }
}
