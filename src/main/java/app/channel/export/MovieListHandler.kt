/*
 * Answers with every movie from the server's guideDao as a JSON array sorted by name. The rows are
 * loaded inside server.withIoContext and then serialized on the calling coroutine.
 */
package app.channel.export

import prirelor.quasi.tv.data.database.entity.MovieEntity
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext
import g8.AppUtils.listAdapter

class MovieListHandler(private val server: ExportChannelServer) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(call: RoutingContext) {
        val movieList = server.withIoContext { MovieListSupplier(server).supply() }
        call.call.respondText(
            text = listAdapter(MovieEntity::class.java).toJson(movieList),
            contentType = ContentType.Application.Json,
            status = HttpStatusCode.OK
        )
    }

    class MovieListSupplier(private val server: ExportChannelServer) {
        suspend fun supply(): List<MovieEntity> {
            return server.guideDao.getAll().sortedWith(MovieNameComparator())
        }
    }

    class MovieNameComparator : Comparator<MovieEntity> {
        override fun compare(o1: MovieEntity, o2: MovieEntity): Int {
            // compareValues orders null names before non-null ones and otherwise uses String
            // natural order, which is case-sensitive, so "Zed" sorts before "alpha".
            return compareValues(o1.name, o2.name)
        }
    }
}
