package prirelor.quasi.tv.data.client.plex

import android.os.Build

import eg.g0_2

import prirelor.quasi.tv.data.client.ClientHeaders

import l7.y_2

import o7.b_2

import fg.a_2

import xe.b0_2
import xe.s_2
import xe.v_2
import xe.x_2

import ye.i

object PlexClient {

    /**
     * Builds the client for one Plex server. The base address comes from host, port and
     * httpsRequired, and every request carries the client headers and authToken.
     */
    fun buildClient(
        host: String,
        port: Int,
        authToken: String,
        httpsRequired: Boolean = false,
        timeout: Long = 10
    ): g0_2 {

        val client = v_2.a_2()

        // Adds the Plex client headers and the auth token to every request
        client
            .c.add(
                object : s_2 {
                    override fun intercept(chain: s_2.a_2): b0_2 {
                        val requestBuilder = chain.c().a()

                        requestBuilder.a("X-Plex-Platform", "Android")
                        requestBuilder.a("X-Plex-Platform-Version", Build.VERSION.RELEASE)
                        requestBuilder.a("X-Plex-Provides", "player")
                        requestBuilder.a("X-Plex-Client-Identifier", ClientHeaders.clientId)
                        requestBuilder.a("X-Plex-Product", "QuasiTV")
                        requestBuilder.a("X-Plex-Version", "3.0.0")
                        requestBuilder.a("X-Plex-Device", ClientHeaders.DEVICE)
                        requestBuilder.a("X-Plex-Device-Name", ClientHeaders.DEVICE_NAME)
                        // The token is sent on every request made through this client, so a client
                        // is bound to one token.
                        requestBuilder.a("X-Plex-Token", authToken)

                        // Only the rebuilt request with the added headers is passed on.
                        return chain.a(x_2(requestBuilder))
                    }
                }
            )

        // timeout is given in seconds
        client.s = i.b(timeout)

        client.a(30L)

        val moshi = y_2(y_2.a_2().apply { a(b_2()) })

        val protocol = if (httpsRequired) {
            "https"
        } else {
            "http"
        }

        return g0_2.b_2().apply {
            b("$protocol://$host:$port")
            a(a_2(moshi, false).c())
            a = v_2(client)
        }.c()
    }
}
