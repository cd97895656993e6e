/*
 * Reads and writes Movie as a flat JSON object with twelve required fields. fromJson looks up each
 * key's index in an options table and decodes its value with one of four shared adapters (string,
 * long, string list, boolean) into a nullable local. Keys it does not know are skipped. After the
 * object closes, every local must be non-null or construction throws, so an absent field fails
 * just as a null one does, though with a different error. toJson writes all twelve fields in the
 * same order as the options table.
 */
package prirelor.quasi.tv.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class MovieJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Movie>() {
    /**
     * A name's position in this list is the index selectName returns, so reordering names requires
     * renumbering the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "name", "key", "contentRating", "year", "genres",
        "thumb", "duration", "url", "audioSupported", "videoSupported", "audioFormats"
    )

    /**
     * One adapter instance serves all seven string fields.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "id"
    )

    /**
     * Shared by year and duration.
     */
    private val longAdapter = moshi.adapter<Long>(
        Long::class.java, emptySet(), "year"
    )

    /**
     * Decodes genres as a list of strings; Movie has no other list field.
     */
    private val listAdapter = moshi.adapter<List<String>>(
        Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "genres"
    )

    /**
     * Shared by audioSupported and videoSupported.
     */
    private val booleanAdapter = moshi.adapter<Boolean>(
        Boolean::class.java, emptySet(), "audioSupported"
    )

    override fun fromJson(reader: JsonReader): Movie {
        var id: String? = null
        var name: String? = null
        var key: String? = null
        var contentRating: String? = null
        var year: Long? = null
        var genres: List<String>? = null
        var thumb: String? = null
        var duration: Long? = null
        var url: String? = null
        var audioSupported: Boolean? = null
        var videoSupported: Boolean? = null
        var audioFormats: String? = null

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Each branch rejects an explicit JSON null at once; if a key appears twice, the
                // later value overwrites the earlier one.
                0 -> id = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)

                1 -> name = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("name", "name", reader)

                2 -> key = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("key", "key", reader)

                3 -> contentRating = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("contentRating", "contentRating", reader)

                4 -> year = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("year", "year", reader)

                5 -> genres = listAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("genres", "genres", reader)

                6 -> thumb = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("thumb", "thumb", reader)

                7 -> duration = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("duration", "duration", reader)

                8 -> url = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("url", "url", reader)

                9 -> audioSupported = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("audioSupported", "audioSupported", reader)

                10 -> videoSupported = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("videoSupported", "videoSupported", reader)

                11 -> audioFormats = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("audioFormats", "audioFormats", reader)

                -1 -> {
                    // Skipping both the name and the value leaves the reader at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        // The object is closed before validation, so it is fully consumed even when a required
        // field then turns out to be missing.
        reader.endObject()

        // The checks run in parameter order, so when several fields are absent the error names the
        // first one, for example id before name.
        return Movie(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            name = name ?: throw Util.missingProperty("name", "name", reader),
            key = key ?: throw Util.missingProperty("key", "key", reader),
            contentRating = contentRating
                ?: throw Util.missingProperty("contentRating", "contentRating", reader),
            year = year ?: throw Util.missingProperty("year", "year", reader),
            genres = genres ?: throw Util.missingProperty("genres", "genres", reader),
            thumb = thumb ?: throw Util.missingProperty("thumb", "thumb", reader),
            duration = duration ?: throw Util.missingProperty("duration", "duration", reader),
            url = url ?: throw Util.missingProperty("url", "url", reader),
            audioSupported = audioSupported
                ?: throw Util.missingProperty("audioSupported", "audioSupported", reader),
            videoSupported = videoSupported
                ?: throw Util.missingProperty("videoSupported", "videoSupported", reader),
            audioFormats = audioFormats
                ?: throw Util.missingProperty("audioFormats", "audioFormats", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value: Movie?) {
        // Null values are refused; callers that need null output must wrap this adapter with
        // nullSafe().
        value ?: throw NullPointerException(
            "value_ was null! Wrap in .nullSafe() to write nullable values."
        )

        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("key")
        stringAdapter.toJson(writer, value.key)
        writer.name("contentRating")
        stringAdapter.toJson(writer, value.contentRating)
        writer.name("year")
        longAdapter.toJson(writer, value.year)
        writer.name("genres")
        listAdapter.toJson(writer, value.genres)
        writer.name("thumb")
        stringAdapter.toJson(writer, value.thumb)
        writer.name("duration")
        longAdapter.toJson(writer, value.duration)
        writer.name("url")
        stringAdapter.toJson(writer, value.url)
        writer.name("audioSupported")
        booleanAdapter.toJson(writer, value.audioSupported)
        writer.name("videoSupported")
        booleanAdapter.toJson(writer, value.videoSupported)
        writer.name("audioFormats")
        stringAdapter.toJson(writer, value.audioFormats)
        writer.endObject()
    }

    /**
     * A capacity of 27 is exactly the length of "GeneratedJsonAdapter(Movie)": 21 + 5 + 1.
     */
    override fun toString(): String = buildString(27) {
        append("GeneratedJsonAdapter(").append("Movie").append(')')
    }
}
