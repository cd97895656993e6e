/*
 * Converts ChannelRules to and from JSON objects with Moshi, sharing one sub-adapter per value
 * type. Reading walks the object's keys once, stores each recognised value in a local, and clears
 * that key's bit in an int mask; unknown keys are skipped. After the object closes, a mask showing
 * all fourteen keys were seen leads to a plain constructor call. Any other mask leads to a
 * reflective call of the defaults-aware constructor, which is looked up once and then cached.
 * Writing always emits all fourteen keys in a fixed order.
 */
package prirelor.quasi.tv.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused", "DEPRECATION")
internal class ChannelRulesJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ChannelRules>() {

  /**
   * selectName returns the index of the matched name in this list, so this order must match the
   * numbered when branches in fromJson; an unmatched name gives -1.
   */
  private val options: JsonReader.Options =
    JsonReader.Options.of("studioIds",
        "showIds",
        "genreIds",
        "movieIds",
        "order",
        "minConsecutive",
        "maxConsecutive",
        "splitChannel",
        "randomize",
        "randomizeEps",
        "ignoreSpecials",
        "channelType",
        "contentId",
        "version")

  /**
   * studioIds and genreIds both read through this adapter, with elements as boxed Long values, and
   * the field name passed only labels the lookup. The String list adapter is likewise shared by
   * showIds, movieIds and order, intAdapter by the four Int keys, and booleanAdapter by the four
   * flags.
   */
  private val listOfLongAdapter: JsonAdapter<List<Long>> =
    moshi.adapter(Types.newParameterizedType(List::class.java, Long::class.javaObjectType),
        emptySet(), "studioIds")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
    moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
        "showIds")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "minConsecutive")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "splitChannel")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "contentId")

  @Volatile
  private var cachedConstructor: Constructor<ChannelRules>? = null

  override fun fromJson(reader: JsonReader): ChannelRules {
    // Bit i stays set until the key at options index i is read: starting from -1 (all 32 bits
    // set), studioIds clears bit 0 (0xfffffffe) and version clears bit 13 (0xffffdfff). A key seen
    // twice keeps its last value, and its bit stays cleared.
    var mask = -1
    var studioIds: List<Long>? = null
    var showIds: List<String>? = null
    var genreIds: List<Long>? = null
    var movieIds: List<String>? = null
    var order: List<String>? = null
    // These 0 and false starting values reach the reflective constructor only for keys that never
    // appeared, and there the still-set bit makes ChannelRules use its own default instead.
    var minConsecutive: Int? = 0
    var maxConsecutive: Int? = 0
    var splitChannel: Boolean? = false
    var randomize: Boolean? = false
    var randomizeEps: Boolean? = false
    var ignoreSpecials: Boolean? = false
    var channelType: Int? = 0
    var contentId: String? = null
    var version: Int? = 0
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          studioIds = listOfLongAdapter.fromJson(reader) ?: throw Util.unexpectedNull("studioIds",
              "studioIds", reader)
          // A JSON null here fails instead of falling back to a default, because only an absent
          // key leaves its bit set; the other branches follow the same rule.
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          showIds = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("showIds",
              "showIds", reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          genreIds = listOfLongAdapter.fromJson(reader) ?: throw Util.unexpectedNull("genreIds",
              "genreIds", reader)
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          movieIds = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("movieIds",
              "movieIds", reader)
          mask = mask and 0xfffffff7.toInt()
        }
        4 -> {
          order = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("order",
              "order", reader)
          mask = mask and 0xffffffef.toInt()
        }
        5 -> {
          minConsecutive = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("minConsecutive"
              , "minConsecutive", reader)
          mask = mask and 0xffffffdf.toInt()
        }
        6 -> {
          maxConsecutive = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maxConsecutive"
              , "maxConsecutive", reader)
          mask = mask and 0xffffffbf.toInt()
        }
        7 -> {
          splitChannel = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "splitChannel", "splitChannel", reader)
          mask = mask and 0xffffff7f.toInt()
        }
        8 -> {
          randomize = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("randomize",
              "randomize", reader)
          mask = mask and 0xfffffeff.toInt()
        }
        9 -> {
          randomizeEps = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "randomizeEps", "randomizeEps", reader)
          mask = mask and 0xfffffdff.toInt()
        }
        10 -> {
          ignoreSpecials = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "ignoreSpecials", "ignoreSpecials", reader)
          mask = mask and 0xfffffbff.toInt()
        }
        11 -> {
          channelType = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("channelType",
              "channelType", reader)
          mask = mask and 0xfffff7ff.toInt()
        }
        12 -> {
          contentId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("contentId",
              "contentId", reader)
          mask = mask and 0xffffefff.toInt()
        }
        13 -> {
          version = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version", "version",
              reader)
          mask = mask and 0xffffdfff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffc000 is -1 with its low fourteen bits cleared, which is reached only when every key
    // was read, so each local holds a parsed non-null value and the casts below hold.
    return if (mask == 0xffffc000.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      ChannelRules(
          studioIds = studioIds as List<Long>,
          showIds = showIds as List<String>,
          genreIds = genreIds as List<Long>,
          movieIds = movieIds as List<String>,
          order = order as List<String>,
          minConsecutive = minConsecutive!!,
          maxConsecutive = maxConsecutive!!,
          splitChannel = splitChannel!!,
          randomize = randomize!!,
          randomizeEps = randomizeEps!!,
          ignoreSpecials = ignoreSpecials!!,
          channelType = channelType!!,
          contentId = contentId as String,
          version = version!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ChannelRules> = this.cachedConstructor ?:
          ChannelRules::class.java.getDeclaredConstructor(List::class.java, List::class.java,
          List::class.java, List::class.java, List::class.java, Int::class.java,
          Int::class.java, Boolean::class.java, Boolean::class.java, Boolean::class.java,
          Boolean::class.java, Int::class.java, String::class.java, Int::class.java,
          Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.cachedConstructor = it }
      // Arguments follow the declared parameter order, then the mask, whose set bits make the
      // constructor use defaults, then null for the marker. For example, JSON lacking only order
      // and version leaves bits 4 and 13 set, giving mask 0xffffe010.
      localConstructor.newInstance(
          studioIds,
          showIds,
          genreIds,
          movieIds,
          order,
          minConsecutive,
          maxConsecutive,
          splitChannel,
          randomize,
          randomizeEps,
          ignoreSpecials,
          channelType,
          contentId,
          version,
          mask,
          null
      )
    }
  }

  /**
   * Every key is written, defaults included, so reading the output back takes the
   * direct-constructor branch of fromJson; a null value throws before anything is written.
   */
  override fun toJson(writer: JsonWriter, value: ChannelRules?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("studioIds")
    listOfLongAdapter.toJson(writer, value.studioIds)
    writer.name("showIds")
    listOfStringAdapter.toJson(writer, value.showIds)
    writer.name("genreIds")
    listOfLongAdapter.toJson(writer, value.genreIds)
    writer.name("movieIds")
    listOfStringAdapter.toJson(writer, value.movieIds)
    writer.name("order")
    listOfStringAdapter.toJson(writer, value.order)
    writer.name("minConsecutive")
    intAdapter.toJson(writer, value.minConsecutive)
    writer.name("maxConsecutive")
    intAdapter.toJson(writer, value.maxConsecutive)
    writer.name("splitChannel")
    booleanAdapter.toJson(writer, value.splitChannel)
    writer.name("randomize")
    booleanAdapter.toJson(writer, value.randomize)
    writer.name("randomizeEps")
    booleanAdapter.toJson(writer, value.randomizeEps)
    writer.name("ignoreSpecials")
    booleanAdapter.toJson(writer, value.ignoreSpecials)
    writer.name("channelType")
    intAdapter.toJson(writer, value.channelType)
    writer.name("contentId")
    stringAdapter.toJson(writer, value.contentId)
    writer.name("version")
    intAdapter.toJson(writer, value.version)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(ChannelRules)"
}
