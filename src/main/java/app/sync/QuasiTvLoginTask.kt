/*
 * Logs in to a QuasiTV sync server as a Runnable and, if that works, hands the server to the setup
 * fragment's navigator. It sends the username with a hashed password and builds a ServerEntity
 * from the returned token. It then checks the server through a second client that carries the
 * token before selecting it. An unsuccessful response, an empty body or a thrown error all end in
 * the error activity; none of them propagates as an exception.
 */
package app.sync

import logging.Logger
import g8.AppUtils

import prirelor.quasi.tv.R
import prirelor.quasi.tv.data.client.ClientHeaders
import prirelor.quasi.tv.data.client.qtvsync.QuasiTVSyncClient
import prirelor.quasi.tv.data.client.qtvsync.QuasiTVSyncService
import prirelor.quasi.tv.data.database.entity.ServerEntity
import prirelor.quasi.tv.data.model.qtvsync.QTVLoginRequest
import prirelor.quasi.tv.data.model.qtvsync.QTVLoginResponse

import java.security.MessageDigest

import kotlin.jvm.internal.Ref

/**
 * The values live in Ref holders, so run reads whatever each element holds at that moment; the
 * secondary constructor wraps plain values in fresh holders.
 */
class QuasiTvLoginTask(
    val address: Ref.ObjectRef<String>,
    val port: Ref.IntRef,
    val httpsRequired: Ref.BooleanRef,
    val username: Ref.ObjectRef<String>,
    val fragment: SyncSetupFragment,
    val password: Ref.ObjectRef<String>,
) : Runnable {
    /** SyncSetupFragment's login click passes the values it read from its fields. */
    constructor(address: String, port: Int, httpsRequired: Boolean, username: String, fragment: SyncSetupFragment, password: String) : this(
        Ref.ObjectRef<String>().apply { element = address }, Ref.IntRef().apply { element = port },
        Ref.BooleanRef().apply { element = httpsRequired }, Ref.ObjectRef<String>().apply { element = username },
        fragment, Ref.ObjectRef<String>().apply { element = password })

    override fun run() {
        try {
            // This first client is used only for the login call and is built from the raw address,
            // port and https flag.
            val service = QuasiTVSyncClient.buildClient(
                address.element,
                port.element,
                "",
                httpsRequired.element,
            )
                .create(QuasiTVSyncService::class.java)
            val name = ClientHeaders.DEVICE_NAME
            // SHA-256 yields 32 bytes, which are written below as 64 lowercase hex characters; for
            // example a byte of 10 becomes 0a and a byte of -1 becomes ff.
            val digest = MessageDigest.getInstance("SHA-256")
            val bytes = password.element.toByteArray(Charsets.UTF_8)
            val digestByte = digest.digest(bytes)
            // Hex-encoded SHA-256 of the password
            val digest2 = digestByte.joinToString("") { "%02x".format(it) }
            // The request carries the username, the hex hash, a fixed client string and the device
            // name; execute blocks until the reply arrives.
            val execute =
                service.login(QTVLoginRequest(username.element, digest2, "QuasiTV/3.0.0", name)).execute()
            // Success needs both a 2xx status and a parsed body; if either is missing, the error
            // branch runs.
            val extra = execute.body() as QTVLoginResponse?
            if (execute.isSuccessful && extra != null) {
                // The same address and port fill both address pairs of the entity, and the token
                // from the reply becomes its auth token.
                val server = ServerEntity(
                    "QuasiTVSync",
                    "QuasiTVSync",
                    httpsRequired.element,
                    address.element,
                    port.element,
                    address.element,
                    port.element,
                    extra.token,
                )
                // A second client carrying the new token calls test, and only a successful reply
                // lets the server be selected.
                val isReachable = QuasiTVSyncClient.buildClient(
                    server.localAddress,
                    server.localPort,
                    server.authToken,
                    server.httpsRequired,
                )
                    .create(QuasiTVSyncService::class.java)
                    .test()
                    .execute()
                if (isReachable.isSuccessful) {
                    Logger.debug(fragment.title + " server Info: " + server)
                    val name2 = server.name
                    fragment.serverName = name2
                    // The server type and id passed on come from the login reply, not from the
                    // entity.
                    fragment.navigator.onServerSelected(server, extra.serverType, extra.serverId)
                    return
                } else {
                    val context = fragment.requireContext()
                    AppUtils.startErrorActivity(
                        context,
                        AppUtils.getStringResource(R.string.error_failed_to_connect),
                        false,
                    )
                }
            } else {
                val context2 = fragment.requireContext()
                AppUtils.startErrorActivity(
                    context2,
                    AppUtils.getStringResource(R.string.error_failed_to_connect),
                    false,
                )
            }
        } catch (throwable: Throwable) {
            val context3 = fragment.requireContext()
            // A thrown error shows its own message and falls back to the connect-failed text when
            // that message is null.
            AppUtils.startErrorActivity(
                context3,
                throwable.message ?: AppUtils.getStringResource(R.string.error_failed_to_connect),
                false,
            )
        }
    }
}
