/*
 * Reads a ChannelEntity from the request body and replaces the channel scheduler work for its id.
 * It cancels the unique work named quasitv_channelScheduler and enqueues the first built request
 * through WorkManager. Every exception is logged and falls through to a 404, as does a body that
 * parses to null.
 */
package app.channel.export

import prirelor.quasi.tv.data.database.entity.ChannelEntity
import g8.AppUtils
import logging.Logger
import androidx.work.WorkManager
import androidx.work.WorkRequest
import app.background.SyncScheduler2
import io.ktor.http.BadContentTypeFormatException
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.plugins.BadRequestException
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.contentCharset
import io.ktor.server.request.receiveNullable
import io.ktor.server.routing.RoutingContext
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.readRemaining
import io.ktor.utils.io.core.readText
import kotlin.reflect.typeOf

class RescheduleChannelHandler(private val server: ExportChannelServer) : suspend (RoutingContext) -> Unit {

	override suspend fun invoke(routingContext: RoutingContext): Unit = routingContext.run {
		try {
			val entityClass = ChannelEntity::class.java
			val jsonEngine = AppUtils.serializerFor(entityClass)
			// The outer catch also catches this BadRequestException, so a malformed Content-Type
			// ends as 404 rather than 400.
			val txtDecoder = try {
				(call.request.contentCharset() ?: Charsets.UTF_8)
			} catch (e: BadContentTypeFormatException) {
				throw BadRequestException("Illegal Content-Type format: ${call.request.headers[HttpHeaders.ContentType]}", e)
			}
			val txtChannel: ByteReadChannel = call.receiveNullable()
				?: throw CannotTransformContentToTypeException(typeOf<ByteReadChannel>())
			jsonEngine.fromJson(txtChannel.readRemaining().readText(txtDecoder))?.let { rcvData ->
				Logger.d("Rescheduling channel: ${rcvData.name}")
				val newWork: List<WorkRequest> = SyncScheduler2
					.buildChannelSchedulerRequests(rcvData.id, false, true)
				val mWorkMgr: WorkManager = WorkManager.getInstance(server.adminService)
				mWorkMgr.cancelUniqueWork("quasitv_channelScheduler")
				// Only the first request of the list is enqueued; an empty list throws, and the
				// outer catch turns that into 404.
				mWorkMgr.enqueue(newWork[0])
				server.setStatus(this, HttpStatusCode.OK)
				// Leaving run here skips the trailing 404 status.
				return@run
			}
		} catch (ti: Throwable) { Logger.error("safeRun %s", ti, ti.message) }
		server.setStatus(this, HttpStatusCode.NotFound)
	}
}
