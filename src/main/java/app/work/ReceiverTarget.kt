/*
 * A work request whose Builder's createRequest passes the builder's id, spec and tags straight
 * into the constructor.
 */
package app.work

import app.database.g0_2
import java.util.UUID

internal class ReceiverTarget(
    id: UUID,
    spec: g0_2,
    tags: Set<String>
) : BaseWorkRequest(id, spec, tags) {

    class Builder internal constructor(workerClass: Class<*>)
        : BaseWorkRequest.Builder(workerClass) {
        override fun createRequest(): BaseWorkRequest {
            return ReceiverTarget(id, spec, tags)
        }
    }
}
