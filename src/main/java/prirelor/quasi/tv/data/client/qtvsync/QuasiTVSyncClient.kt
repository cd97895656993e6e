package prirelor.quasi.tv.data.client.qtvsync

import eg.g0_2

import l7.y_2

import o7.b_2

import xe.b0_2
import xe.s_2
import xe.v_2
import xe.x_2

import ye.i

import fg.a_2

object QuasiTVSyncClient {

    /**
     * An empty authToken adds no header at all, not an empty bearer value.
     */
    fun buildClient(host: String, port: Int, authToken: String, httpsRequired: Boolean = false, timeout: Long = 10): g0_2 {
        val client = v_2.a_2()

        // Sends the token as a bearer authorization header, when one is given
        if (authToken.isNotEmpty()) {
            client
                .c.add(
                    object : s_2 {
                        override fun intercept(chain: s_2.a_2): b0_2 {
                            val requestBuilder = chain.c().a()
                            requestBuilder.a("Authorization", "Bearer ${authToken}")

                            return chain.a(x_2(requestBuilder))
                        }
                    }
                )
        }

        // timeout is given in seconds
        client
            .s = i.b(timeout)

        client.a(30L)

        // Unlike the Plex clients, this adds a second adapter entry.
        val moshi = y_2(y_2.a_2().apply {
            a(b_2())
            a(l7.x_2(w7.a_2()))
        })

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
