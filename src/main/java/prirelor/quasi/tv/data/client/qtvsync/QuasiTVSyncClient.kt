/*
 * Builds a Retrofit instance for a QuasiTV sync server at a host and port. It uses the same
 * protocol choice and timeouts as the Plex server client. Authentication is a bearer header
 * instead of the Plex headers, and the Moshi instance also reads and writes java.util.Date as RFC
 * 3339 text.
 */
package prirelor.quasi.tv.data.client.qtvsync

import retrofit2.Retrofit

import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter

import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

import java.util.Date
import java.util.concurrent.TimeUnit

import retrofit2.converter.moshi.MoshiConverterFactory

object QuasiTVSyncClient {

    fun buildClient(host: String, port: Int, authToken: String, httpsRequired: Boolean = false, timeout: Long = 10): Retrofit {
        val client = OkHttpClient.Builder()

        // Sends the token as a bearer authorization header, when one is given
        if (authToken.isNotEmpty()) {
            client
                .interceptors().add(
                    object : Interceptor {
                        override fun intercept(chain: Interceptor.Chain): Response {
                            val requestBuilder = chain.request().newBuilder()
                            requestBuilder.addHeader("Authorization", "Bearer ${authToken}")

                            return chain.proceed(requestBuilder.build())
                        }
                    }
                )
        }

        // timeout is given in seconds
        client
            .readTimeout(timeout, TimeUnit.SECONDS)

        client.connectTimeout(30L, TimeUnit.SECONDS)

        val moshi = Moshi.Builder().apply {
            add(KotlinJsonAdapterFactory())
            // nullSafe lets a JSON null become a null Date, and a null Date be written as null,
            // instead of the adapter throwing.
            add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())
        }.build()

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
