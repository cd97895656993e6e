package app.channel.export

import com.squareup.moshi.Moshi
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds Retrofit clients for communicating with an export server host.
 */
object ExportClientFactory {
    /**
     * Creates a Retrofit client rooted at the given address over plain HTTP.
     *
     * @param url address of the remote server, without the scheme.
     */
    fun createClient(url: String): Retrofit {
        val httpClientBuilder = OkHttpClient.Builder()
        // 30 seconds
        httpClientBuilder.connectTimeout(30L, TimeUnit.SECONDS)
        val moshi = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
        val builder =
                Retrofit.Builder()
                .baseUrl("http://$url")
                .addConverterFactory(MoshiConverterFactory.create(moshi).asLenient())
                .client(httpClientBuilder.build())
        return builder.build()
    }
}
