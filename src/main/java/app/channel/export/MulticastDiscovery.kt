/*
 * Finds peer instances on the local network with UDP multicast text messages sent to the
 * configured group and port. handleMessage answers "Import" queries with this device's address and
 * web-admin port, and collects the addresses carried by "Export" replies into peers. run() hands
 * the receive loop to ActivityTaskRunnable, while stop() and leave() clear joined and leave the
 * group.
 */
package app.channel.export

import android.content.Context
import android.net.wifi.WifiManager
import android.text.format.Formatter
import app.settings2.AppSettings
import prirelor.quasi.tv.R
import prirelor.quasi.tv.data.client.ClientHeaders
import logging.Logger
import prefs.SettingsHolder
import tasks.ActivityTaskRunnable
import g8.AppUtils as Utils
import java.net.DatagramPacket
import java.net.InetAddress
import java.net.MulticastSocket
import java.net.NetworkInterface

class MulticastDiscovery(private val context: Context) : Runnable {
    // The group and port are settings, so a run can point discovery at its own network.
    private val port = SettingsHolder.settings.getInt("multicast_port", 26989)
    private val groupAddress = SettingsHolder.settings.getString("multicast_group", "224.0.0.1")
    /**
     * The socket is bound to the same port that send() targets, and a TTL of 5 lets datagrams
     * cross up to five router hops.
     */
    internal val socket = MulticastSocket(port).apply {
        timeToLive = 5
    }
    internal val group = InetAddress.getByName(groupAddress)
    internal var joined = false
    private val appName: String = Utils.getString(R.string.app_name)
    /**
     * Computed once at construction, so Export replies keep this address and port even if either
     * changes later.
     */
    private val selfId: String = "${localAddress()}:${AppSettings.webAdminPort}"
    /**
     * A set, so repeated Export replies from one peer are stored once.
     */
    private val peers = mutableSetOf<String>()

    // The names ExportPollingTask uses for the same state: its import session is this discovery.
    internal var isStarted by this::joined
    internal val mutServices get() = peers
    internal val sessionId get() = appName
    fun stop() = leave()

    // The receive loop, until leave() clears joined.
    override fun run() = ActivityTaskRunnable(this, 4).run()

    /**
     * Prefers the first non-loopback address that has a broadcast address on an up,
     * multicast-capable interface; if there is none, it falls back to the Wi-Fi connection's IPv4
     * address.
     */
    fun localAddress(): String {
        return NetworkInterface.getNetworkInterfaces()?.toList()?.filter {
            it.isUp && !it.isLoopback && it.supportsMulticast()
        }?.flatMap { iface ->
            iface.interfaceAddresses.filter { it.broadcast != null }.map { it.address }
        }?.distinct()?.filter { !it.isLoopbackAddress }?.map { it.hostAddress }?.firstOrNull()
            ?: Formatter.formatIpAddress((context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).connectionInfo.ipAddress)
    }

    // Messages look like "appName;type;clientId;address;"
    fun handleMessage(message: String) {
        val parts = message.split(";")
        // Drops short messages, those from another app name, and those carrying this client's own
        // id, so a device never answers its own Import query.
        if (parts.size < 3 || parts[0] != appName || parts[2] == ClientHeaders.clientId) return
        when (parts[1]) {
            "Import" -> {
                send("$appName;Export;${ClientHeaders.clientId};$selfId;")
            }

            "Export" -> {
                try {
                    // A reply such as "App;Export;id" has only three parts; the index error is
                    // caught and logged, and peers stays unchanged.
                    peers += parts[3]
                } catch (e: Throwable) {
                    Logger.error("safeRun %s", e, e.message)
                }
            }

            else -> return
        }
    }

    fun send(message: String) {
        try {
            val bytes = message.toByteArray()
            // Failures are logged and not thrown, so one failed send does not stop discovery.
            socket.send(DatagramPacket(bytes, bytes.size, group, port))
        } catch (e: Throwable) {
            Logger.error("safeRun %s", e, e.message)
        }
    }

    fun leave() {
        try {
            // joined is cleared before leaveGroup, so it ends false even if leaving the group
            // throws.
            joined = false
            socket.leaveGroup(group)
        } catch (e: Throwable) {
            Logger.error("safeRun %s", e, e.message)
        }
    }
}
