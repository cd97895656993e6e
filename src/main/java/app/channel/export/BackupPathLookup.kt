/*
 * Returns the repository's server URL, or an empty string when it is null.
 */
package app.channel.export

import app.media.ServerRepository

internal class BackupPathLookup {
    suspend fun lookup(): String = ServerRepository.getServerUrl().orEmpty()
}
