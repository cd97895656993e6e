package app.channel.export

import com.squareup.moshi.Moshi
import okhttp3.OkHttpClient
import retrofit2.Retrofit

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
        httpClientBuilder.a(30L)
        val moshi = Moshi.Builder()
                .add(o7.b_2())
                .build()
        val builder =
                Retrofit.Builder()
                .baseUrl("http://$url")
                .addConverterFactory(fg.a_2(moshi, false).c())
                .client(httpClientBuilder.build())
        return builder.build()
    }
}
