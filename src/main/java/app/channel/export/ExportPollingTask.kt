package app.channel.export

import android.net.Uri
import app.media.ServerRepository
import app.settings2.AppSettings
import app.executors.AppExecutors
import prirelor.quasi.tv.data.client.ClientHeaders
import prirelor.quasi.tv.data.database.entity.ChannelEntity
import java.net.InetAddress
import logging.Logger
import app.channel.export.ExportApi as ExportServerClient
import app.channel.export.MulticastDiscovery as ImportSession

/**
 * Polls the export servers once a second, for up to [numberSeconds] seconds (without limit when it is not positive)
 * or until [ChannelRepository.subscribed] is cleared. The channels of each server whose reported server resolves
 * to the same address as the current server are published by device name.
 */
class ExportPollingTask(val cr: ChannelRepository, val clientId:String?, val numberSeconds:Int):Runnable {
    // The channel list screen polls until it stops the repository.
    constructor(cr: ChannelRepository, clientId: String?) : this(cr, clientId, 0)

    override fun run() {
        // A new session is handed to the IO executor only when it is not already started, so its
        // loop runs beside this polling loop.
        ImportSession(cr.context).run {
            if (!isStarted) {
                isStarted = true
                AppExecutors.io.execute(this)
            }
            // With no client id, the set is cleared and an Import request is broadcast, so servers
            // that answer fill mutServices.
            if (clientId.isNullOrBlank()) {
                mutServices.clear()
                send(sessionId + ";Import;" + ClientHeaders.clientId + ";")
                Logger.debug("Start polling export servers. timeout = $numberSeconds")
            } else {
                val ips = setOf(clientId).map { ip -> if (ip.contains(":")) ip else ip + ":" + AppSettings.webAdminPort }
                Logger.debug("Forcing import clients $ips")
                mutServices.clear()
                mutServices.addAll(ips)
            }

            val servers = mutableSetOf<String>()
            val profiles = mutableMapOf<String, List<ChannelEntity>>()
            // An empty map is published first, so groups from an earlier poll are cleared at once.
            cr.channelsByGroup.onNext(profiles.toMap())

            var timeoutSeconds = 0
            while (cr.subscribed && (numberSeconds <= 0 || timeoutSeconds < numberSeconds)) {
                Thread.sleep(1000)
                // Each server is marked seen before its requests, so one that fails is not retried
                // in this run.
                mutServices.filter { it !in servers }.forEach {
                    servers.add(it)
                    try {
                        val server = Uri.parse(ServerRepository.getServer()?.getDefaultServerId()).host
                        val host = InetAddress.getByName(server).hostAddress
                        ExportClientFactory.createClient(it).create(ExportServerClient::class.java).apply {
                            val response = getServerInfo().execute().body()
                            val serverUri = response?.server ?: ""
                            val serverHost = InetAddress.getByName(Uri.parse(serverUri).host).hostAddress
                            // Only servers that report the same resolved address as the current
                            // server are listed.
                            if (serverHost == host) {
                                // fall back to the host part of the address when no device name is given
                                val name = response?.deviceName?.takeUnless { it.isBlank() } ?: it.split(":").firstOrNull() ?: ""
                                val channels = listChannels().execute().body()
                                if (channels != null) {
                                    profiles[name] = channels
                                }
                                // Published even when listChannels gave no body, so the map stays
                                // unchanged for that server.
                                cr.channelsByGroup.onNext(profiles.toMap())
                            }
                        }
                    } catch (e: Throwable) {
                        Logger.error("safeRun %s", e, e.message)
                    }
                }
                // Counts loop passes, not wall time: one pass is the one-second sleep plus any
                // requests.
                timeoutSeconds++
            }
            // Clearing subscribed lets any other loop that checks it stop as well.
            cr.subscribed = false
            stop()
            Logger.debug("Stopping polling export servers")
        }
    }
}
