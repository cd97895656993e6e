package g8

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * The app's shared helpers: JSON through one Moshi, whose generated adapters (the *JsonAdapter classes
 * beside each @JsonClass) it finds by name.
 */
object AppUtils {
    val moshi: Moshi = Moshi.Builder().build()

    fun <T> serializerFor(type: Class<T>): JsonAdapter<T> = moshi.adapter(type)

    fun <T> listSerializerFor(type: Class<T>): JsonAdapter<List<T>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, type))

    inline fun <reified T> listSerializerFor(): JsonAdapter<List<T>> = listSerializerFor(T::class.java)

    fun currentTimeMillis(): Long = System.currentTimeMillis()
}
