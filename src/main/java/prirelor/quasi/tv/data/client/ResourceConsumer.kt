/*
 * Implements p_2.a_2 for r1.b_2 listeners with a kind that records which constructor built the
 * object. Both constructors ignore their arguments, and invoke does nothing beyond reading the
 * listener's class. The companion adds unrelated static helpers: an unchecked cast to
 * ImageDecoder.Source, a Ktor statement runner and a lowercase call that uses the default locale.
 */
package prirelor.quasi.tv.data.client

import android.graphics.ImageDecoder
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import java.util.Locale
import util.p_2
import r1.b_2

class ResourceConsumer : p_2.a_2<b_2> {

    val kind: Int

    constructor(eventTime: b_2.a_2, value: Int) {
        kind = 3
    }

    constructor(eventTime: b_2.a_2, flag: Boolean, value: Int) {
        kind = 2
    }

    override fun invoke(listener: b_2) {
        // Both kinds only require the listener to be present
        when (kind) {
            2 -> listener.javaClass
            else -> listener.javaClass
        }
    }

    companion object {

        @JvmStatic
        fun toImageSource(source: Any?): ImageDecoder.Source? {
            // A null source passes through as null; a non-null value of another type throws
            // ClassCastException.
            return source as ImageDecoder.Source?
        }

        @JvmStatic
        suspend fun executeStatement(client: HttpClient, builder: HttpRequestBuilder): HttpResponse {
            // Wraps the builder in an HttpStatement for this client and suspends until the
            // response arrives.
            val statement = HttpStatement(builder, client)
            return statement.execute()
        }

        @JvmStatic
        fun toLowerCaseWithLocale(value: String): String {
            // The default locale is read on each call, so results can differ by device; under a
            // Turkish locale, for example, 'I' lowercases to a dotless 'ı'.
            val locale = Locale.getDefault()
            return value.lowercase(locale)
        }
    }
}
