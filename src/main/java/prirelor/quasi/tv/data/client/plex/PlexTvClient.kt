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

object PlexTvClient {

    /**
     * A null authToken is allowed, unlike PlexClient. The base address is fixed to https, and no
     * timeout is set here.
     */
    fun buildClient(
        authToken: String?
    ): g0_2 {
        val client = v_2.a_2()

        // Adds the Plex client headers, and the auth token when there is one, to every request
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
                        // Device headers come from Build here, not from ClientHeaders as in
                        // PlexClient.
                        requestBuilder.a("X-Plex-Device", Build.DEVICE)
                        requestBuilder.a("X-Plex-Device-Name", Build.MODEL)
                        // Without a token, X-Plex-Token is left off and the other headers are
                        // still sent.
                        if (authToken != null)
                            requestBuilder.a("X-Plex-Token", authToken)

                        return chain.a(x_2(requestBuilder))
                    }
                }
            )

        val moshi = y_2(y_2.a_2().apply { a(b_2()) })

        return g0_2.b_2().apply {
            b("https://plex.tv")
            a(a_2(moshi, false).c())
            a = v_2(client)
        }.c()
    }
}
