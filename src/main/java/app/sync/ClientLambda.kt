/*
 * Bundles several unrelated one-argument callbacks into one class, choosing one by caseId. Each
 * case casts the captured obj and the argument to the types it needs. One case reports a sync
 * setup error on screen, and another adds a bearer token to an outgoing Ktor request. The
 * remaining cases pass obj and the argument straight to library functions.
 */
package app.sync

import app.sync2.SyncClient
import g8.AppUtils

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.http.HttpHeaders
import io.ktor.http.cio.MultipartEvent
import io.ktor.network.tls.CertificateAndKey
import io.ktor.network.tls.TLSClientHandshake
import io.ktor.server.routing.Route
import io.ktor.server.routing.RoutingBuilderKt
import io.ktor.utils.io.ByteWriteChannelOperationsKt

class ClientLambda(val obj: Any, val caseId: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (caseId) {
            0 -> {
                val fragment = obj as SyncSetupFragment
                val message = p1 as String
                // The error is shown only while the fragment is attached, since requireContext
                // throws once it is detached.
                if (fragment.isAdded()) {
                    val context = fragment.requireContext()
                    AppUtils.startErrorActivity(context, message, false)
                }
                return Unit
            }
            1 -> {
                return MultipartEvent.MultipartPart.a(obj as MultipartEvent.MultipartPart, p1 as Throwable?)
            }
            2 -> {
                return TLSClientHandshake.c(obj as CertificateAndKey, p1 as oe.l_2)
            }
            3 -> {
                return RoutingBuilderKt.i(obj as Function2<Any?, Any?, Any?>, p1 as Route)
            }
            4 -> {
                return ByteWriteChannelOperationsKt.a(obj as Function0<Any?>, p1 as Throwable?)
            }
            else -> {
                val client = obj as SyncClient
                val context = p1 as HttpRequestBuilder
                // Every caseId above 4 lands here, and the token is read from the client at each
                // call, so a changed token applies to later requests.
                context.header(HttpHeaders.Authorization, "Bearer " + client.authToken)
                return Unit
            }
        }
    }
}
