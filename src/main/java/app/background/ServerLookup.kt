/*
 * Resolves one server for an auth token, or null when none matches.
 */
package app.background

import prirelor.quasi.tv.data.database.entity.ServerEntity

interface ServerLookup {

    fun findServer(
        authToken: String
    ): ServerEntity?
}
