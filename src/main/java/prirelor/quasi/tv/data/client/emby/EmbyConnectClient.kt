package prirelor.quasi.tv.data.client.emby

import app.settings2.StringPref
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builder for Emby Connect client.
 */
object EmbyConnectClient {
    /** Emby Connect's address; the "emby_connect_url" preference points a run elsewhere. */
    private val connectUrl by StringPref("emby_connect_url", "https://connect.emby.media/service/")

    /**
     * Returns the Moshi-powered retrofit instance.
     *
     * @param deviceId Device ID.
     * @return Retrofit instance.
     */
    fun buildClient(deviceId: String): Retrofit {
        // No interceptor is added, so every header comes from the annotations in
        // EmbyConnectService.
        val builder = OkHttpClient.Builder()

        builder.connectTimeout(60, TimeUnit.SECONDS)

        val moshi = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()

        val retrofitBuilder = Retrofit.Builder()
        // Retrofit rejects a base URL whose path does not end in "/", and without it "pin" would
        // resolve against "/" instead of "/service/".
        retrofitBuilder.baseUrl(connectUrl)
        retrofitBuilder.addConverterFactory(MoshiConverterFactory.create(moshi).asLenient())
        retrofitBuilder.client(builder.build())

        return retrofitBuilder.build()
    }
}
