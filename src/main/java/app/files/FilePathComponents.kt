/*
 * Pairs a root file with the list of segment files that follow it.
 */
package app.files

import java.io.File

data class FilePathComponents(
    val root: File,
    val segments: List<File>,
)
