package prirelor.quasi.tv.data.client.emby

import android.os.Build
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import prirelor.quasi.tv.data.client.ClientHeaders
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builder for Emby server clients.
 */
object EmbyClient {
    /**
     * Returns the Moshi-powered retrofit instance.
     *
     * @param host Hostname for the Emby server.
     * @param port Port for the Emby service.
     * @param httpsRequired Whether or not the SSL is required.
     * @return Retrofit instance.
     */
    fun buildAuthClient(host: String, port: Int, httpsRequired: Boolean = false): Retrofit {
        // Each call builds a new OkHttpClient with its own connection pool and dispatcher, so
        // nothing is shared between clients built here.
        val builder = OkHttpClient.Builder()

        // Carries only client and device identity, with no UserId and no token.
        val authString = "Emby Client=\"QuasiTV\", Device=\"${Build.PRODUCT}\", DeviceId=\"${ClientHeaders.clientId}\", Version=\"3.0.0\""

        // The interceptor adds the header to every request; addHeader appends, so a same-named
        // header set on a call would be sent twice rather than replaced.
        builder.interceptors().add { chain ->
            val original = chain.request()
            val newRequest = original.newBuilder()

            newRequest.addHeader("X-Emby-Authorization", authString)

            chain.proceed(newRequest.build())
        }

        // Only connection setup is bounded, here at 30 seconds against 60 in the other builders;
        // read and write keep the OkHttp defaults.
        builder.connectTimeout(30, TimeUnit.SECONDS)

        val moshi = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()

        val protocol = if (httpsRequired) "https" else "http"

        val retrofitBuilder = Retrofit.Builder()
        retrofitBuilder.baseUrl("$protocol://$host:$port")
        retrofitBuilder.addConverterFactory(MoshiConverterFactory.create(moshi).asLenient())
        retrofitBuilder.client(builder.build())

        return retrofitBuilder.build()
    }

    /**
     * Returns the Moshi-powered retrofit instance.
     *
     * @param host Hostname for the Emby server.
     * @param port Port for the Emby service.
     * @param userId User id.
     * @param authToken Access token.
     * @param httpsRequired Whether or not the SSL is required.
     * @return Retrofit instance.
     */
    fun buildClient(host: String, port: Int, userId: String, authToken: String, httpsRequired: Boolean = false): Retrofit {
        val builder = OkHttpClient.Builder()

        // Unlike the auth header, this one names the user, and the token travels separately in
        // X-Emby-Token.
        val authString = "Emby UserId=\"$userId\", Client=\"QuasiTV\", Device=\"${Build.PRODUCT}\", DeviceId=\"${ClientHeaders.clientId}\", Version=\"3.0.0\""

        builder.interceptors().add { chain ->
            val original = chain.request()
            val newRequest = original.newBuilder()

            newRequest.addHeader("X-Emby-Authorization", authString)
            newRequest.addHeader("X-Emby-Token", authToken)

            chain.proceed(newRequest.build())
        }

        builder.connectTimeout(60, TimeUnit.SECONDS)

        val moshi = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()

        val protocol = if (httpsRequired) "https" else "http"

        val retrofitBuilder = Retrofit.Builder()
        retrofitBuilder.baseUrl("$protocol://$host:$port")
        retrofitBuilder.addConverterFactory(MoshiConverterFactory.create(moshi).asLenient())
        retrofitBuilder.client(builder.build())

        return retrofitBuilder.build()
    }

    /**
     * Returns the Moshi-powered retrofit instance.
     *
     * @param host Hostname for the Emby server.
     * @param port Port for the Emby service.
     * @param authToken Access token.
     * @param httpsRequired Whether or not the SSL is required.
     * @return Retrofit instance.
     */
    fun buildExchangeClient(host: String, port: Int, authToken: String, httpsRequired: Boolean = false): Retrofit {
        val builder = OkHttpClient.Builder()

        // Same header as buildAuthClient, without a UserId, while the token is still sent
        // alongside it.
        val authString = "Emby Client=\"QuasiTV\", Device=\"${Build.PRODUCT}\", DeviceId=\"${ClientHeaders.clientId}\", Version=\"3.0.0\""

        builder.interceptors().add { chain ->
            val original = chain.request()
            val newRequest = original.newBuilder()

            newRequest.addHeader("X-Emby-Authorization", authString)
            newRequest.addHeader("X-Emby-Token", authToken)

            chain.proceed(newRequest.build())
        }

        builder.connectTimeout(60, TimeUnit.SECONDS)

        val moshi = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()

        val protocol = if (httpsRequired) "https" else "http"

        val retrofitBuilder = Retrofit.Builder()
        retrofitBuilder.baseUrl("$protocol://$host:$port")
        retrofitBuilder.addConverterFactory(MoshiConverterFactory.create(moshi).asLenient())
        retrofitBuilder.client(builder.build())

        return retrofitBuilder.build()
    }
}
