/*
 * Converts between a JSON metadata object and PlexMetadata in both directions, and hands nested
 * lists to Moshi's adapters for PlexTag and PlexMedia. Four adapters are fetched when this adapter
 * is built, and every field of the matching type shares one. fromJson reads keys by their index in
 * options into nullable locals, then overwrites a fresh PlexMetadata only with values that
 * appeared, so absent keys keep its empty or zero defaults. toJson writes all nineteen keys back
 * under the same names, including the capitalized Director, Genre and Media.
 */
package prirelor.quasi.tv.data.model.plex

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class PlexMetadataJsonAdapter(moshi: Moshi) : JsonAdapter<PlexMetadata>() {
  /**
   * The when branches in fromJson are keyed by position in this list, so reordering or inserting a
   * name misroutes every later key. Director, Genre and Media are matched case-sensitively and map
   * to directors, genres and medias.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("contentRating", "Director", "duration", "Genre",
      "grandparentTitle", "index", "key", "Media", "parentIndex", "parentKey", "ratingKey", "studio", "summary",
      "thumb", "title", "type", "updatedAt", "viewCount", "year")

  /**
   * One String adapter serves all ten string properties, and the label argument only affects error
   * messages.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "contentRating")
  /**
   * directors and genres share this adapter, since both are lists of PlexTag.
   */
  private val listOfPlexTagAdapter: JsonAdapter<List<PlexTag>> = moshi.adapter(
      Types.newParameterizedType(List::class.java, PlexTag::class.java), emptySet(), "directors")
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "duration")
  /**
   * Each Media element is parsed by Moshi's PlexMedia adapter. A JSON null inside a nested media
   * field throws there and fails the whole metadata parse.
   */
  private val listOfPlexMediaAdapter: JsonAdapter<List<PlexMedia>> = moshi.adapter(
      Types.newParameterizedType(List::class.java, PlexMedia::class.java), emptySet(), "medias")

  override fun toString(): String = buildString(34) { append("GeneratedJsonAdapter(PlexMetadata)") }

  /**
   * Example: {"title":"Pilot","Genre":[],"year":2001,"rating":7} sets title, an empty genres list
   * and year 2001, skips rating, and leaves the other sixteen properties at their defaults. A key
   * present with JSON null throws a JsonDataException naming property and key, such as genres and
   * Genre. A repeated key keeps its last value.
   */
  override fun fromJson(reader: JsonReader): PlexMetadata {
    var contentRating: String? = null
    var directors: List<PlexTag>? = null
    var duration: Long? = null
    var genres: List<PlexTag>? = null
    var grandparentTitle: String? = null
    var index: Long? = null
    var key: String? = null
    var medias: List<PlexMedia>? = null
    var parentIndex: Long? = null
    var parentKey: String? = null
    var ratingKey: String? = null
    var studio: String? = null
    var summary: String? = null
    var thumb: String? = null
    var title: String? = null
    var type: String? = null
    var updatedAt: Long? = null
    var viewCount: Long? = null
    var year: Long? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> contentRating = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "contentRating", "contentRating", reader)
        1 -> directors = listOfPlexTagAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "directors", "Director", reader)
        2 -> duration = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("duration", "duration", reader)
        3 -> genres = listOfPlexTagAdapter.fromJson(reader) ?: throw Util.unexpectedNull("genres", "Genre", reader)
        4 -> grandparentTitle = stringAdapter.fromJson(
            reader) ?: throw Util.unexpectedNull("grandparentTitle", "grandparentTitle", reader)
        5 -> index = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("index", "index", reader)
        6 -> key = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key", "key", reader)
        7 -> medias = listOfPlexMediaAdapter.fromJson(reader) ?: throw Util.unexpectedNull("medias", "Media", reader)
        8 -> parentIndex = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("parentIndex", "parentIndex", reader)
        9 -> parentKey = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("parentKey", "parentKey", reader)
        10 -> ratingKey = stringAdapter.fromJson(
            reader) ?: throw Util.unexpectedNull("ratingKey", "ratingKey", reader)
        11 -> studio = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("studio", "studio", reader)
        12 -> summary = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("summary", "summary", reader)
        13 -> thumb = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("thumb", "thumb", reader)
        14 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
        15 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
        16 -> updatedAt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("updatedAt", "updatedAt", reader)
        17 -> viewCount = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("viewCount", "viewCount", reader)
        18 -> year = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("year", "year", reader)
      }
    }
    reader.endObject()

    // The ?: chain keeps each constructor default for absent keys, so {} yields PlexMetadata()
    // with empty strings, empty lists and zeros.
    val plexMetadata = PlexMetadata()

    plexMetadata.contentRating = contentRating ?: plexMetadata.contentRating
    plexMetadata.directors = directors ?: plexMetadata.directors
    plexMetadata.duration = duration ?: plexMetadata.duration
    plexMetadata.genres = genres ?: plexMetadata.genres
    plexMetadata.grandparentTitle = grandparentTitle ?: plexMetadata.grandparentTitle
    plexMetadata.index = index ?: plexMetadata.index
    plexMetadata.key = key ?: plexMetadata.key
    plexMetadata.medias = medias ?: plexMetadata.medias
    plexMetadata.parentIndex = parentIndex ?: plexMetadata.parentIndex
    plexMetadata.parentKey = parentKey ?: plexMetadata.parentKey
    plexMetadata.ratingKey = ratingKey ?: plexMetadata.ratingKey
    plexMetadata.studio = studio ?: plexMetadata.studio
    plexMetadata.summary = summary ?: plexMetadata.summary
    plexMetadata.thumb = thumb ?: plexMetadata.thumb
    plexMetadata.title = title ?: plexMetadata.title
    plexMetadata.type = type ?: plexMetadata.type
    plexMetadata.updatedAt = updatedAt ?: plexMetadata.updatedAt
    plexMetadata.viewCount = viewCount ?: plexMetadata.viewCount
    plexMetadata.year = year ?: plexMetadata.year
    return plexMetadata
  }

  /**
   * Writes all nineteen properties, defaults included, under the keys fromJson reads, and empty
   * lists come out as []. Nested PlexTag and PlexMedia values go through their own adapters. A
   * null value throws unless the adapter is wrapped with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: PlexMetadata?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("contentRating")
    stringAdapter.toJson(writer, value_.contentRating)
    writer.name("Director")
    listOfPlexTagAdapter.toJson(writer, value_.directors)
    writer.name("duration")
    longAdapter.toJson(writer, value_.duration)
    writer.name("Genre")
    listOfPlexTagAdapter.toJson(writer, value_.genres)
    writer.name("grandparentTitle")
    stringAdapter.toJson(writer, value_.grandparentTitle)
    writer.name("index")
    longAdapter.toJson(writer, value_.index)
    writer.name("key")
    stringAdapter.toJson(writer, value_.key)
    writer.name("Media")
    listOfPlexMediaAdapter.toJson(writer, value_.medias)
    writer.name("parentIndex")
    longAdapter.toJson(writer, value_.parentIndex)
    writer.name("parentKey")
    stringAdapter.toJson(writer, value_.parentKey)
    writer.name("ratingKey")
    stringAdapter.toJson(writer, value_.ratingKey)
    writer.name("studio")
    stringAdapter.toJson(writer, value_.studio)
    writer.name("summary")
    stringAdapter.toJson(writer, value_.summary)
    writer.name("thumb")
    stringAdapter.toJson(writer, value_.thumb)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("updatedAt")
    longAdapter.toJson(writer, value_.updatedAt)
    writer.name("viewCount")
    longAdapter.toJson(writer, value_.viewCount)
    writer.name("year")
    longAdapter.toJson(writer, value_.year)
    writer.endObject()
  }
}
