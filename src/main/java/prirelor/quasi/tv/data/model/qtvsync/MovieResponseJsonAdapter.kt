/*
 * Converts MovieResponse to and from a JSON object for Moshi. The constructor fetches the String,
 * Long and List<String> adapters once from the given Moshi, and both directions hand each property
 * to one of them. Reading matches names against a fixed table by index and keeps each value in a
 * nullable local. It builds the object only after the closing brace, so a missing property is
 * detected only once the whole object has been read. Writing emits all eleven names in the table's
 * order.
 */
package prirelor.quasi.tv.data.model.qtvsync

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class MovieResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MovieResponse>() {
  /**
   * Name table for selectName; its order defines the indices 0 to 10 matched in fromJson, so
   * adding or moving a name means renumbering the when branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id",
      "name", "key", "contentRating", "year", "genres", "thumb", "duration",
      "url", "videoFormats", "audioFormats")

  /**
   * The "id" argument labels the lookup and does not restrict it: all eight String properties
   * share this one adapter.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "id")

  /**
   * Shared by year and duration.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
      emptySet(), "year")

  /**
   * MutableList::class.java is java.util.List, so this resolves Moshi's adapter for List<String>,
   * used only for genres.
   */
  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(MutableList::class.java, String::class.java),
      emptySet(), "genres")

  /**
   * Each local starts null so that an unseen property can be told apart after the loop. A JSON
   * null for any property throws at once via unexpectedNull, while an absent property throws via
   * missingProperty only after endObject. A name repeated in the object overwrites the earlier
   * value.
   */
  override fun fromJson(reader: JsonReader): MovieResponse {
    var id: String? = null
    var name: String? = null
    var key: String? = null
    var contentRating: String? = null
    var year: Long? = null
    var genres: List<String>? = null
    var thumb: String? = null
    var duration: Long? = null
    var url: String? = null
    var videoFormats: String? = null
    var audioFormats: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the matched index from options, or -1 for a name not in the table; for
      // example {"id":"7","extra":1} gives 0 for id and -1 for extra.
      when (reader.selectName(options)) {
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
        2 -> key = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key", "key", reader)
        3 -> contentRating = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("contentRating", "contentRating", reader)
        4 -> year = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("year", "year", reader)
        5 -> genres = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("genres", "genres", reader)
        6 -> thumb = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("thumb", "thumb", reader)
        7 -> duration = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("duration", "duration", reader)
        8 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
        9 -> videoFormats = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("videoFormats", "videoFormats", reader)
        10 -> audioFormats = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("audioFormats", "audioFormats", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both skips are needed: selectName leaves an unmatched name unconsumed, so skipName
          // drops it and skipValue drops its whole value, nested arrays or objects included.
          reader.skipValue()
        }
      }
    }
    // endObject consumes the closing brace before the checks below, which then report the first
    // missing property in constructor argument order, id first.
    reader.endObject()
    return MovieResponse(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        key = key ?: throw Util.missingProperty("key", "key", reader),
        contentRating = contentRating ?: throw Util.missingProperty("contentRating",
        "contentRating", reader),
        year = year ?: throw Util.missingProperty("year", "year", reader),
        genres = genres ?: throw Util.missingProperty("genres", "genres", reader),
        thumb = thumb ?: throw Util.missingProperty("thumb", "thumb", reader),
        duration = duration ?: throw Util.missingProperty("duration", "duration", reader),
        url = url ?: throw Util.missingProperty("url", "url", reader),
        videoFormats = videoFormats ?: throw Util.missingProperty("videoFormats", "videoFormats", reader),
        audioFormats = audioFormats ?: throw Util.missingProperty("audioFormats", "audioFormats", reader)
    )
  }

  /**
   * A null value_ is rejected because every property is non-null; callers that need to write null
   * must wrap this adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: MovieResponse?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("key")
    stringAdapter.toJson(writer, value_.key)
    writer.name("contentRating")
    stringAdapter.toJson(writer, value_.contentRating)
    writer.name("year")
    longAdapter.toJson(writer, value_.year)
    writer.name("genres")
    listOfStringAdapter.toJson(writer, value_.genres)
    writer.name("thumb")
    stringAdapter.toJson(writer, value_.thumb)
    writer.name("duration")
    longAdapter.toJson(writer, value_.duration)
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    writer.name("videoFormats")
    stringAdapter.toJson(writer, value_.videoFormats)
    writer.name("audioFormats")
    stringAdapter.toJson(writer, value_.audioFormats)
    writer.endObject()
  }

  /**
   * Capacity 35 is the exact length of the result: 21 characters for "GeneratedJsonAdapter(", 13
   * for the class name and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("MovieResponse").append(')')
    }
}
