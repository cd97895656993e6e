/*
 * Responds with a JSON list of the shows and movies that a channel's rules point to. The channel
 * is loaded by its channelId parameter on the IO context, its show ids are resolved through the
 * schedule DAO and its movie ids through the guide DAO, and shows are listed before movies.
 */
package app.channel.export

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext
import database.ShowRecord
import g8.AppUtils

class ChannelListHandler3(
    private val server: ExportChannelServer
) : suspend (RoutingContext) -> Unit {

    /**
     * List the items for the channel whose id is given in the `channelId` parameter.
     */
    override suspend fun invoke(context: RoutingContext) {
        val jsonAdapter = AppUtils.listSerializerFor(ShowRecord::class.java)
        // A missing or non-numeric channelId becomes -1; when no channel has that id, the reply is
        // still 200 with an empty list.
        val channelId = context.call.parameters["channelId"]?.let {
            it.toLongOrNull()
        } ?: -1L
        val showList = server.withIoContext {
            val channel = server.channelDao.getChannelById(channelId)
            val categoryList = channel
                ?.let {
                    server.scheduleDao.getShowsByIds(it.channelRules.showIds)
                }
                ?: emptyList()
            val guideList = channel
                ?.let {
                    server.guideDao.getMoviesByIds(it.channelRules.movieIds)
                }
                ?: emptyList()

            ArrayList<ShowRecord>(categoryList).apply { addAll(guideList) }
        }
        val jsonString = jsonAdapter.toJson(showList)

        context.call.respondText(jsonString, ContentType.Application.Json, HttpStatusCode.OK)
    }
}
