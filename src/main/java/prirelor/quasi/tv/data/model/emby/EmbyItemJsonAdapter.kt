/*
 * Decodes a JSON object into EmbyItem and encodes it back, covering sixteen keys. fromJson keeps
 * one local per property plus a _Set flag for each nullable one, loops over the object matching
 * names against options, then builds a default EmbyItem and copies in name and id when non-null
 * and every flagged nullable value. toJson writes all sixteen keys in options order. Nested lists
 * and objects are delegated to adapters obtained from the Moshi instance at construction.
 */
package prirelor.quasi.tv.data.model.emby

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class EmbyItemJsonAdapter(moshi: Moshi) : JsonAdapter<EmbyItem>() {

    /**
     * Sixteen names, where each one's index is the number of its when branch in fromJson, so any
     * addition or reordering must change both together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("Name", "Id", "ProductionYear", "Studios", "Genres", "ParentIndexNumber", "IndexNumber", "SeriesName", "RunTimeTicks", "ImageTags", "MediaSources", "UserData", "OfficialRating", "Overview", "Type", "SeriesId")

    /**
     * Used only for Name and Id, whose values must be non-null.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "name")
    /**
     * Looked up with the boxed Integer type so ProductionYear can decode to null.
     */
    private val intAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "year")
    /**
     * A parameterized List<EmbyPair> type makes Moshi build a list adapter that delegates each
     * element to the EmbyPair adapter.
     */
    private val listOfStudioAdapter: JsonAdapter<List<EmbyPair>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, EmbyPair::class.java), emptySet(), "studios")
    private val listOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "genres")
    /**
     * Shared by ParentIndexNumber, IndexNumber and RunTimeTicks, all boxed Long so null is
     * allowed.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "seasonNo")
    /**
     * Has the same String type as stringAdapter; the difference is that values it reads are stored
     * even when null, for SeriesName, OfficialRating, Overview, Type and SeriesId.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "showName")
    private val imageTagAdapter: JsonAdapter<EmbyImageTag?> =
        moshi.adapter(EmbyImageTag::class.java, emptySet(), "imageTag")
    private val mediaSourcesAdapter: JsonAdapter<List<EmbyMediaSource>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, EmbyMediaSource::class.java), emptySet(), "mediaSources")
    private val userDataAdapter: JsonAdapter<EmbyUserData?> =
        moshi.adapter(EmbyUserData::class.java, emptySet(), "userData")

    override fun fromJson(reader: JsonReader): EmbyItem {
        reader.beginObject()
        var name: String? = null
        var id: String? = null
        var year: Int? = null
        var studios: List<EmbyPair>? = null
        var genres: List<String>? = null
        var seasonNo: Long? = null
        var seriesId: String? = null
        var showName: String? = null
        var durationTicks: Long? = null
        var imageTag: EmbyImageTag? = null
        var mediaSources: List<EmbyMediaSource>? = null
        var userData: EmbyUserData? = null
        var contentRating: String? = null
        var overview: String? = null
        var type: String? = null
        var episodeNo: Long? = null
        // Each _Set flag records that its key was present, even with a JSON null, so only present
        // keys overwrite the defaults later. Absent and null end up the same here because every
        // nullable default is null.
        var year_Set = false
        var studios_Set = false
        var genres_Set = false
        var seasonNo_Set = false
        var episodeNo_Set = false
        var showName_Set = false
        var imageTag_Set = false
        var mediaSources_Set = false
        var userData_Set = false
        var contentRating_Set = false
        var durationTicks_Set = false
        var overview_Set = false
        var type_Set = false
        var seriesId_Set = false
        // Each pass consumes one name and value pair, and a key seen twice keeps its last value.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // selectName leaves an unknown name unread, so both the name and its value
                    // must be skipped to keep the reader aligned.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // Name and Id reject JSON null with a JsonDataException that names both the
                    // property and the key.
                    name = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("name", "Name", reader)
                }
                1 -> {
                    id = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("id", "Id", reader)
                }
                2 -> {
                    // Example: "ProductionYear": 2001 gives year 2001 with year_Set true, and
                    // "ProductionYear": null gives year null with year_Set still true.
                    year = intAdapter.fromJson(reader)
                    year_Set = true
                }
                3 -> {
                    studios = listOfStudioAdapter.fromJson(reader)
                    studios_Set = true
                }
                4 -> {
                    genres = listOfStringAdapter.fromJson(reader)
                    genres_Set = true
                }
                5 -> {
                    // ParentIndexNumber fills seasonNo, and IndexNumber in the next branch fills
                    // episodeNo.
                    seasonNo = nullableLongAdapter.fromJson(reader)
                    seasonNo_Set = true
                }
                6 -> {
                    episodeNo = nullableLongAdapter.fromJson(reader)
                    episodeNo_Set = true
                }
                7 -> {
                    showName = nullableStringAdapter.fromJson(reader)
                    showName_Set = true
                }
                8 -> {
                    durationTicks = nullableLongAdapter.fromJson(reader)
                    durationTicks_Set = true
                }
                9 -> {
                    // The nested ImageTags object goes through EmbyImageTag, which keeps only its
                    // Primary entry.
                    imageTag = imageTagAdapter.fromJson(reader)
                    imageTag_Set = true
                }
                10 -> {
                    mediaSources = mediaSourcesAdapter.fromJson(reader)
                    mediaSources_Set = true
                }
                11 -> {
                    userData = userDataAdapter.fromJson(reader)
                    userData_Set = true
                }
                12 -> {
                    contentRating = nullableStringAdapter.fromJson(reader)
                    contentRating_Set = true
                }
                13 -> {
                    overview = nullableStringAdapter.fromJson(reader)
                    overview_Set = true
                }
                14 -> {
                    type = nullableStringAdapter.fromJson(reader)
                    type_Set = true
                }
                15 -> {
                    seriesId = nullableStringAdapter.fromJson(reader)
                    seriesId_Set = true
                }
            }
        }
        reader.endObject()
        // The instance is built with defaults first and then overwritten, so any property the JSON
        // lacked keeps its constructor value.
        val newInstance = EmbyItem()
        // Example: {"Id":"42"} yields name "" and id "42", with all nullable fields left null.
        newInstance.name = name ?: newInstance.name
        newInstance.id = id ?: newInstance.id
        // If a nullable default is ever made non-null, an absent key keeps that default while an
        // explicit null still overwrites it with null.
        if (year_Set) {
            newInstance.year = year
        }
        if (studios_Set) {
            newInstance.studios = studios
        }
        if (genres_Set) {
            newInstance.genres = genres
        }
        if (seasonNo_Set) {
            newInstance.seasonNo = seasonNo
        }
        if (episodeNo_Set) {
            newInstance.episodeNo = episodeNo
        }
        if (showName_Set) {
            newInstance.showName = showName
        }
        if (durationTicks_Set) {
            newInstance.durationTicks = durationTicks
        }
        if (imageTag_Set) {
            newInstance.imageTag = imageTag
        }
        if (mediaSources_Set) {
            newInstance.mediaSources = mediaSources
        }
        if (userData_Set) {
            newInstance.userData = userData
        }
        if (contentRating_Set) {
            newInstance.contentRating = contentRating
        }
        if (overview_Set) {
            newInstance.overview = overview
        }
        if (type_Set) {
            newInstance.type = type
        }
        if (seriesId_Set) {
            newInstance.seriesId = seriesId
        }
        return newInstance
    }

    override fun toJson(writer: JsonWriter, value_: EmbyItem?) {
        if (value_ == null) {
            // Null input is refused, so wrap the adapter in nullSafe() to write null items.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written in options order, and for null properties the writer's
        // serializeNulls setting decides whether the key appears.
        writer.beginObject()
        writer.name("Name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("Id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("ProductionYear")
        intAdapter.toJson(writer, value_.year)
        writer.name("Studios")
        listOfStudioAdapter.toJson(writer, value_.studios)
        writer.name("Genres")
        listOfStringAdapter.toJson(writer, value_.genres)
        writer.name("ParentIndexNumber")
        nullableLongAdapter.toJson(writer, value_.seasonNo)
        writer.name("IndexNumber")
        nullableLongAdapter.toJson(writer, value_.episodeNo)
        writer.name("SeriesName")
        nullableStringAdapter.toJson(writer, value_.showName)
        writer.name("RunTimeTicks")
        nullableLongAdapter.toJson(writer, value_.durationTicks)
        writer.name("ImageTags")
        imageTagAdapter.toJson(writer, value_.imageTag)
        writer.name("MediaSources")
        mediaSourcesAdapter.toJson(writer, value_.mediaSources)
        writer.name("UserData")
        userDataAdapter.toJson(writer, value_.userData)
        writer.name("OfficialRating")
        nullableStringAdapter.toJson(writer, value_.contentRating)
        writer.name("Overview")
        nullableStringAdapter.toJson(writer, value_.overview)
        writer.name("Type")
        nullableStringAdapter.toJson(writer, value_.type)
        writer.name("SeriesId")
        nullableStringAdapter.toJson(writer, value_.seriesId)
        writer.endObject()
    }

    /**
     * Capacity 30 matches the string length exactly: 21 characters of prefix, 8 for EmbyItem and 1
     * for the closing parenthesis.
     */
    override fun toString(): String =
        buildString(30) { append("GeneratedJsonAdapter(").append("EmbyItem").append(')') }
}
