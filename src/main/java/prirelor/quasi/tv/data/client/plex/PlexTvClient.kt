/*
 * Builds a Retrofit instance for the plex.tv account service rather than for a single media
 * server. Requests carry the same Plex identification headers as the server client. The difference
 * is that the device fields come straight from Build, and the token header is added only when a
 * token exists. This lets calls made before sign-in go out without a token.
 */
package prirelor.quasi.tv.data.client.plex

import android.os.Build

import retrofit2.Retrofit

import app.settings2.StringPref
import prirelor.quasi.tv.data.client.ClientHeaders

import com.squareup.moshi.Moshi

import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import retrofit2.converter.moshi.MoshiConverterFactory

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

object PlexTvClient {

    /** plex.tv's address; the "plextv_url" preference points a run elsewhere. */
    private val plexTvUrl by StringPref("plextv_url", "https://plex.tv")

    /**
     * authToken may be null; no timeouts are set here, so OkHttp's defaults apply.
     */
    fun buildClient(
        authToken: String?
    ): Retrofit {
        val client = OkHttpClient.Builder()

        // Adds the Plex client headers, and the auth token when there is one, to every request
        client
            .interceptors().add(
                object : Interceptor {
                    override fun intercept(chain: Interceptor.Chain): Response {
                        val requestBuilder = chain.request().newBuilder()

                        requestBuilder.addHeader("X-Plex-Platform", "Android")
                        requestBuilder.addHeader("X-Plex-Platform-Version", Build.VERSION.RELEASE)
                        requestBuilder.addHeader("X-Plex-Provides", "player")
                        requestBuilder.addHeader("X-Plex-Client-Identifier", ClientHeaders.clientId)
                        requestBuilder.addHeader("X-Plex-Product", "QuasiTV")
                        requestBuilder.addHeader("X-Plex-Version", "3.0.0")
                        requestBuilder.addHeader("X-Plex-Device", Build.DEVICE)
                        requestBuilder.addHeader("X-Plex-Device-Name", Build.MODEL)
                        // With a null token, the X-Plex-Token header is left out entirely rather
                        // than sent empty.
                        if (authToken != null)
                            requestBuilder.addHeader("X-Plex-Token", authToken)

                        return chain.proceed(requestBuilder.build())
                    }
                }
            )

        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

        return Retrofit.Builder().apply {
            // Unlike PlexClient, there is no protocol switch or port here; the base URL is
            // whatever the preference yields.
            baseUrl(plexTvUrl)
            addConverterFactory(MoshiConverterFactory.create(moshi).asLenient())
            client(client.build())
        }.build()
    }
}
