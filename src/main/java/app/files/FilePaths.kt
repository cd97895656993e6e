/*
 * Normalizes a file path: z_2.d splits it into a root and segments, the segments are collapsed,
 * and resolve joins the rejoined segments back onto the root with a single separator between them.
 */
package app.files

import ae.z_2

import java.io.File
import java.util.ArrayList

/**
 * Drops "." segments and lets each ".." remove the segment before it, when there is one that is not "..".
 */
fun normalize(file: File): File {
    val (root, segments) = z_2.d(file)
    val normalizedSegments = ArrayList<File>(segments.size)

        // Segments are visited in order, so each ".." can only cancel a segment that came before
        // it.
        for (currentSegment in segments) {
            val segmentName = currentSegment.name
            if (segmentName == ".") {
                continue
            }

            if (segmentName == "..") {
                // For example, a/./b/../c keeps a and c, while ../x and ../../x keep every ".."
                // because nothing that can be cancelled comes before them.
                if (normalizedSegments.isNotEmpty() && normalizedSegments.last().name != "..") {
                    normalizedSegments.removeAt(normalizedSegments.size - 1)
                    continue
                }
                normalizedSegments.add(currentSegment)
                continue
            }

            normalizedSegments.add(currentSegment)
        }

        // The remaining segments are joined with the platform separator into one relative path,
        // which is then resolved against the root.
        return resolve(root, File(normalizedSegments.joinToString(separator = File.separator)))
}

fun resolve(file: File, relative: File): File {
    // A rooted path is returned unchanged
    if (z_2.b(relative.path) > 0) {
        return relative
    }

    val baseString = file.toString()

    // An empty base, or one already ending in a separator, gets the relative path appended
    // directly, so "/" plus "a" gives "/a", while "/tmp" plus "a" gives "/tmp/a" below.
    if (baseString.length == 0 || baseString.endsWith(File.separatorChar)) {
        return File(baseString + relative)
    }

    return File(baseString + File.separatorChar + relative)
}
