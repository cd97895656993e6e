package prirelor.quasi.tv.data.client.qtvsync

import retrofit2.Retrofit as g0_2

import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter

import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import okhttp3.Interceptor as s_2
import okhttp3.OkHttpClient
import okhttp3.Response

import java.util.Date
import java.util.concurrent.TimeUnit

import retrofit2.converter.moshi.MoshiConverterFactory

object QuasiTVSyncClient {

    /**
     * An empty authToken adds no header at all, not an empty bearer value.
     */
    fun buildClient(host: String, port: Int, authToken: String, httpsRequired: Boolean = false, timeout: Long = 10): g0_2 {
        val client = OkHttpClient.Builder()

        // Sends the token as a bearer authorization header, when one is given
        if (authToken.isNotEmpty()) {
            client
                .interceptors().add(
                    object : s_2 {
                        override fun intercept(chain: s_2.Chain): Response {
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

        // Unlike the Plex clients, this adds a second adapter entry.
        val moshi = Moshi.Builder().apply {
            add(KotlinJsonAdapterFactory())
            add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())
        }.build()

        val protocol = if (httpsRequired) {
            "https"
        } else {
            "http"
        }

        return g0_2.Builder().apply {
            baseUrl("$protocol://$host:$port")
            addConverterFactory(MoshiConverterFactory.create(moshi).asLenient())
            client(client.build())
        }.build()
    }
}
