/*
 * Converts PlexVideo to and from a JSON object with thirty names. fromJson reads each value into a
 * local, matching the name by its position in options. It then builds a PlexVideo with the
 * no-argument constructor and copies in only what the JSON supplied, so absent names keep the
 * class defaults. Non-null properties end in an error on a JSON null, while nullable ones keep a
 * flag so that an explicit null is still assigned. toJson writes all thirty names in the same
 * order as options, using one shared adapter per value type.
 */
package prirelor.quasi.tv.data.model.plex

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class PlexVideoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PlexVideo>() {
    /**
     * Index order here must match the branches in fromJson, because selectName returns the
     * position of the matched name. Inserting or reordering a name without renumbering the
     * branches would send values to the wrong property. Matching is exact, including the
     * capitalized list names.
     */
    private val options: Options = Options.of("key", "studio", "summary", "titleSort", "title", "viewCount",
        "tagLine", "viewOffset", "thumb", "art", "parentThumb", "grandparentThumb", "grandparentTitle", "duration",
        "addedAt", "updatedAt", "originallyAvailableAt", "contentRating", "year", "ratingKey", "parentKey", "index",
        "parentIndex", "rating", "Country", "Director", "Role", "Writer", "Genre", "Media")

    /**
     * Shared by key, year and ratingKey. The trailing name is just the first property that uses
     * it, passed along with the request.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "key")

    /**
     * Same String type as stringAdapter but typed as nullable, so a JSON null can be stored in the
     * nullable string properties.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(),
        "studio")

    /**
     * Primitive classes are requested for the numeric properties, and fromJson still guards each
     * result against null.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType, emptySet(), "viewCount")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.javaPrimitiveType, emptySet(),
        "viewOffset")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter<Double>(Double::class.javaPrimitiveType, emptySet(),
        "rating")

    /**
     * Types.newParameterizedType builds the List<PlexTag> type, so Moshi returns a list adapter
     * that reads each element with the PlexTag adapter. All five tag lists share it.
     */
    private val nullableListOfPlexTagAdapter: JsonAdapter<List<PlexTag>?> =
        moshi.adapter<List<PlexTag>?>(Types.newParameterizedType(List::class.java, PlexTag::class.java), emptySet(),
            "countries")

    /**
     * Separate list adapter for PlexMedia elements, used only by medias.
     */
    private val nullableListOfPlexMediaAdapter: JsonAdapter<List<PlexMedia>?> =
        moshi.adapter<List<PlexMedia>?>(Types.newParameterizedType(List::class.java, PlexMedia::class.java),
            emptySet(), "medias")

    /**
     * Capacity 31 is the exact length of "GeneratedJsonAdapter(PlexVideo)".
     */
    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("PlexVideo").append(')')
    }

    override fun fromJson(reader: JsonReader): PlexVideo {
        reader.beginObject()
        // Every local starts as null, meaning not yet seen. For non-null properties, null later
        // stands for absent, which holds because a null read for them throws instead of being
        // kept.
        var key: String? = null
        var studio: String? = null
        var summary: String? = null
        var titleSort: String? = null
        var title: String? = null
        var viewCount: Int? = null
        var tagLine: String? = null
        var viewOffset: Long? = null
        var thumb: String? = null
        var art: String? = null
        var parentThumb: String? = null
        var grandparentThumb: String? = null
        var grandparentTitle: String? = null
        var duration: Long? = null
        var addedAt: Long? = null
        var updatedAt: Long? = null
        var originallyAvailableAt: String? = null
        var contentRating: String? = null
        var year: String? = null
        var ratingKey: String? = null
        var parentKey: String? = null
        var index: String? = null
        var parentIndex: String? = null
        var rating: Double? = null
        var countries: List<PlexTag>? = null
        var directors: List<PlexTag>? = null
        var actors: List<PlexTag>? = null
        var writers: List<PlexTag>? = null
        var genres: List<PlexTag>? = null
        var medias: List<PlexMedia>? = null
        // One flag per nullable property. The local alone cannot tell a missing name from an
        // explicit JSON null, so the flag records that the name appeared at all.
        var studio_Set = false
        var summary_Set = false
        var titleSort_Set = false
        var title_Set = false
        var tagLine_Set = false
        var thumb_Set = false
        var art_Set = false
        var parentThumb_Set = false
        var grandparentThumb_Set = false
        var grandparentTitle_Set = false
        var originallyAvailableAt_Set = false
        var contentRating_Set = false
        var parentKey_Set = false
        var index_Set = false
        var parentIndex_Set = false
        var countries_Set = false
        var directors_Set = false
        var actors_Set = false
        var writers_Set = false
        var genres_Set = false
        var medias_Set = false
        while (reader.hasNext()) {
            // A name that appears twice is read twice, and the later value overwrites the earlier
            // one.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    key = stringAdapter.fromJson(reader)
                    // A null result becomes an unexpectedNull error naming the property and the
                    // JSON key, both "key" here, at the reader's current path.
                    if (key == null) {
                        throw Util.unexpectedNull("key", "key", reader)
                    }
                }
                1 -> {
                    studio = nullableStringAdapter.fromJson(reader)
                    studio_Set = true
                }
                2 -> {
                    summary = nullableStringAdapter.fromJson(reader)
                    summary_Set = true
                }
                3 -> {
                    titleSort = nullableStringAdapter.fromJson(reader)
                    titleSort_Set = true
                }
                4 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    title_Set = true
                }
                5 -> {
                    viewCount = intAdapter.fromJson(reader)
                    // Same null guard as key. viewOffset, duration, addedAt, updatedAt, year,
                    // ratingKey and rating repeat this pattern.
                    if (viewCount == null) {
                        throw Util.unexpectedNull("viewCount", "viewCount", reader)
                    }
                }
                6 -> {
                    tagLine = nullableStringAdapter.fromJson(reader)
                    tagLine_Set = true
                }
                7 -> {
                    viewOffset = longAdapter.fromJson(reader)
                    if (viewOffset == null) {
                        throw Util.unexpectedNull("viewOffset", "viewOffset", reader)
                    }
                }
                8 -> {
                    thumb = nullableStringAdapter.fromJson(reader)
                    thumb_Set = true
                }
                9 -> {
                    art = nullableStringAdapter.fromJson(reader)
                    art_Set = true
                }
                10 -> {
                    parentThumb = nullableStringAdapter.fromJson(reader)
                    parentThumb_Set = true
                }
                11 -> {
                    grandparentThumb = nullableStringAdapter.fromJson(reader)
                    grandparentThumb_Set = true
                }
                12 -> {
                    grandparentTitle = nullableStringAdapter.fromJson(reader)
                    grandparentTitle_Set = true
                }
                13 -> {
                    duration = longAdapter.fromJson(reader)
                    if (duration == null) {
                        throw Util.unexpectedNull("duration", "duration", reader)
                    }
                }
                14 -> {
                    addedAt = longAdapter.fromJson(reader)
                    if (addedAt == null) {
                        throw Util.unexpectedNull("addedAt", "addedAt", reader)
                    }
                }
                15 -> {
                    updatedAt = longAdapter.fromJson(reader)
                    if (updatedAt == null) {
                        throw Util.unexpectedNull("updatedAt", "updatedAt", reader)
                    }
                }
                16 -> {
                    originallyAvailableAt = nullableStringAdapter.fromJson(reader)
                    originallyAvailableAt_Set = true
                }
                17 -> {
                    contentRating = nullableStringAdapter.fromJson(reader)
                    contentRating_Set = true
                }
                18 -> {
                    year = stringAdapter.fromJson(reader)
                    if (year == null) {
                        throw Util.unexpectedNull("year", "year", reader)
                    }
                }
                19 -> {
                    ratingKey = stringAdapter.fromJson(reader)
                    if (ratingKey == null) {
                        throw Util.unexpectedNull("ratingKey", "ratingKey", reader)
                    }
                }
                20 -> {
                    parentKey = nullableStringAdapter.fromJson(reader)
                    parentKey_Set = true
                }
                21 -> {
                    index = nullableStringAdapter.fromJson(reader)
                    index_Set = true
                }
                22 -> {
                    parentIndex = nullableStringAdapter.fromJson(reader)
                    parentIndex_Set = true
                }
                23 -> {
                    rating = doubleAdapter.fromJson(reader)
                    if (rating == null) {
                        throw Util.unexpectedNull("rating", "rating", reader)
                    }
                }
                24 -> {
                    // An explicit JSON null sets countries to null and an empty array sets an
                    // empty list; the flag makes either one stick.
                    countries = nullableListOfPlexTagAdapter.fromJson(reader)
                    countries_Set = true
                }
                25 -> {
                    directors = nullableListOfPlexTagAdapter.fromJson(reader)
                    directors_Set = true
                }
                26 -> {
                    actors = nullableListOfPlexTagAdapter.fromJson(reader)
                    actors_Set = true
                }
                27 -> {
                    writers = nullableListOfPlexTagAdapter.fromJson(reader)
                    writers_Set = true
                }
                28 -> {
                    genres = nullableListOfPlexTagAdapter.fromJson(reader)
                    genres_Set = true
                }
                29 -> {
                    medias = nullableListOfPlexMediaAdapter.fromJson(reader)
                    medias_Set = true
                }
            }
        }
        // endObject needs the reader at the closing brace, which holds because the loop ran until
        // hasNext returned false.
        reader.endObject()
        // Created with the no-argument constructor, so every property starts at its declared
        // default before the JSON values are copied in.
        val result = PlexVideo()
        // For non-null properties a null local means the name was absent, so the elvis keeps the
        // default. For example, JSON without "viewCount" leaves result.viewCount at 0, and JSON
        // without "year" leaves year as the empty string.
        result.key = key ?: result.key
        // Nullable properties are assigned only when their name appeared. {"studio": null} assigns
        // null, while omitting studio keeps whatever default the class declares.
        if (studio_Set) result.studio = studio
        if (summary_Set) result.summary = summary
        if (titleSort_Set) result.titleSort = titleSort
        if (title_Set) result.title = title
        result.viewCount = viewCount ?: result.viewCount
        if (tagLine_Set) result.tagLine = tagLine
        result.viewOffset = viewOffset ?: result.viewOffset
        if (thumb_Set) result.thumb = thumb
        if (art_Set) result.art = art
        if (parentThumb_Set) result.parentThumb = parentThumb
        if (grandparentThumb_Set) result.grandparentThumb = grandparentThumb
        if (grandparentTitle_Set) result.grandparentTitle = grandparentTitle
        result.duration = duration ?: result.duration
        result.addedAt = addedAt ?: result.addedAt
        result.updatedAt = updatedAt ?: result.updatedAt
        if (originallyAvailableAt_Set) result.originallyAvailableAt = originallyAvailableAt
        if (contentRating_Set) result.contentRating = contentRating
        result.year = year ?: result.year
        result.ratingKey = ratingKey ?: result.ratingKey
        if (parentKey_Set) result.parentKey = parentKey
        if (index_Set) result.index = index
        if (parentIndex_Set) result.parentIndex = parentIndex
        result.rating = rating ?: result.rating
        if (countries_Set) result.countries = countries
        if (directors_Set) result.directors = directors
        if (actors_Set) result.actors = actors
        if (writers_Set) result.writers = writers
        if (genres_Set) result.genres = genres
        if (medias_Set) result.medias = medias
        // No checks beyond the per-name null guards are made, so an empty JSON object yields an
        // all-default PlexVideo.
        return result
    }

    override fun toJson(writer: JsonWriter, value: PlexVideo?) {
        // Throws instead of writing null, so callers holding a nullable PlexVideo wrap this
        // adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written, nulls included. Whether a name with a null value reaches the
        // output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("key")
        stringAdapter.toJson(writer, value.key)
        writer.name("studio")
        nullableStringAdapter.toJson(writer, value.studio)
        writer.name("summary")
        nullableStringAdapter.toJson(writer, value.summary)
        writer.name("titleSort")
        nullableStringAdapter.toJson(writer, value.titleSort)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value.title)
        writer.name("viewCount")
        intAdapter.toJson(writer, value.viewCount)
        writer.name("tagLine")
        nullableStringAdapter.toJson(writer, value.tagLine)
        writer.name("viewOffset")
        longAdapter.toJson(writer, value.viewOffset)
        writer.name("thumb")
        nullableStringAdapter.toJson(writer, value.thumb)
        writer.name("art")
        nullableStringAdapter.toJson(writer, value.art)
        writer.name("parentThumb")
        nullableStringAdapter.toJson(writer, value.parentThumb)
        writer.name("grandparentThumb")
        nullableStringAdapter.toJson(writer, value.grandparentThumb)
        writer.name("grandparentTitle")
        nullableStringAdapter.toJson(writer, value.grandparentTitle)
        writer.name("duration")
        longAdapter.toJson(writer, value.duration)
        writer.name("addedAt")
        longAdapter.toJson(writer, value.addedAt)
        writer.name("updatedAt")
        longAdapter.toJson(writer, value.updatedAt)
        writer.name("originallyAvailableAt")
        nullableStringAdapter.toJson(writer, value.originallyAvailableAt)
        writer.name("contentRating")
        nullableStringAdapter.toJson(writer, value.contentRating)
        writer.name("year")
        stringAdapter.toJson(writer, value.year)
        writer.name("ratingKey")
        stringAdapter.toJson(writer, value.ratingKey)
        writer.name("parentKey")
        nullableStringAdapter.toJson(writer, value.parentKey)
        writer.name("index")
        nullableStringAdapter.toJson(writer, value.index)
        writer.name("parentIndex")
        nullableStringAdapter.toJson(writer, value.parentIndex)
        writer.name("rating")
        doubleAdapter.toJson(writer, value.rating)
        // The lists go out under the same capitalized names that options reads, so this output can
        // be read back by fromJson.
        writer.name("Country")
        nullableListOfPlexTagAdapter.toJson(writer, value.countries)
        writer.name("Director")
        nullableListOfPlexTagAdapter.toJson(writer, value.directors)
        writer.name("Role")
        nullableListOfPlexTagAdapter.toJson(writer, value.actors)
        writer.name("Writer")
        nullableListOfPlexTagAdapter.toJson(writer, value.writers)
        writer.name("Genre")
        nullableListOfPlexTagAdapter.toJson(writer, value.genres)
        writer.name("Media")
        nullableListOfPlexMediaAdapter.toJson(writer, value.medias)
        writer.endObject()
    }
}
