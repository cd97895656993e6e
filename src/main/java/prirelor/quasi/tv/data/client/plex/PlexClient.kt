/*
 * Builds a Retrofit instance for one Plex media server at a given host and port. An OkHttp
 * interceptor adds the same client-identification headers and the server token to every outgoing
 * request. The read timeout comes from the caller, the connect timeout is fixed, and a lenient
 * Moshi converter decodes the responses.
 */
package prirelor.quasi.tv.data.client.plex

import android.os.Build

import retrofit2.Retrofit

import prirelor.quasi.tv.data.client.ClientHeaders

import com.squareup.moshi.Moshi

import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import retrofit2.converter.moshi.MoshiConverterFactory

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

import java.util.concurrent.TimeUnit

object PlexClient {

    fun buildClient(
        host: String,
        port: Int,
        authToken: String,
        httpsRequired: Boolean = false,
        timeout: Long = 10
    ): Retrofit {

        val client = OkHttpClient.Builder()

        // Adds the Plex client headers and the auth token to every request
        client
            .interceptors().add(
                object : Interceptor {
                    override fun intercept(chain: Interceptor.Chain): Response {
                        // addHeader appends rather than replaces, so a header that the request
                        // already carries is sent twice.
                        val requestBuilder = chain.request().newBuilder()

                        requestBuilder.addHeader("X-Plex-Platform", "Android")
                        requestBuilder.addHeader("X-Plex-Platform-Version", Build.VERSION.RELEASE)
                        requestBuilder.addHeader("X-Plex-Provides", "player")
                        requestBuilder.addHeader("X-Plex-Client-Identifier", ClientHeaders.clientId)
                        requestBuilder.addHeader("X-Plex-Product", "QuasiTV")
                        requestBuilder.addHeader("X-Plex-Version", "3.0.0")
                        requestBuilder.addHeader("X-Plex-Device", ClientHeaders.DEVICE)
                        requestBuilder.addHeader("X-Plex-Device-Name", ClientHeaders.DEVICE_NAME)
                        // The token is captured from buildClient's argument, so a changed token
                        // needs a newly built client.
                        requestBuilder.addHeader("X-Plex-Token", authToken)

                        return chain.proceed(requestBuilder.build())
                    }
                }
            )

        // timeout is given in seconds
        client.readTimeout(timeout, TimeUnit.SECONDS)

        // Connecting may take up to 30 seconds regardless of timeout; with the default timeout of
        // 10, a stalled read fails after 10 seconds.
        client.connectTimeout(30L, TimeUnit.SECONDS)

        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

        val protocol = if (httpsRequired) {
            "https"
        } else {
            "http"
        }

        return Retrofit.Builder().apply {
            baseUrl("$protocol://$host:$port")
            addConverterFactory(MoshiConverterFactory.create(moshi).asLenient())
            client(client.build())
        }.build()
    }
}
