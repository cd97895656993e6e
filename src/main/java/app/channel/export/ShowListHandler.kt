/*
 * Answers with every show from the server's scheduleDao as a JSON array ordered by name, loading
 * the rows inside server.withIoContext and serializing them afterwards.
 */
package app.channel.export

import prirelor.quasi.tv.data.database.entity.ShowEntity
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext
import g8.AppUtils.listAdapter

class ShowListHandler(private val server: ExportChannelServer) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(call: RoutingContext) {
        val showList = server.withIoContext { ShowListSupplier(server).supply() }
        call.call.respondText(
            text = listAdapter(ShowEntity::class.java).toJson(showList),
            contentType = ContentType.Application.Json,
            status = HttpStatusCode.OK
        )
    }

    class ShowListSupplier(private val server: ExportChannelServer) {
        suspend fun supply(): List<ShowEntity> {
            // Sorts in memory after loading, so the ordering does not depend on the order in which
            // getAllShows returns rows.
            return server.scheduleDao.getAllShows().sortedWith(ShowNameComparator())
        }
    }

    class ShowNameComparator : Comparator<ShowEntity> {
        override fun compare(o1: ShowEntity, o2: ShowEntity): Int {
            // Null names come first, and the comparison is case-sensitive, so "Zed" precedes
            // "alpha".
            return compareValues(o1.name, o2.name)
        }
    }
}
