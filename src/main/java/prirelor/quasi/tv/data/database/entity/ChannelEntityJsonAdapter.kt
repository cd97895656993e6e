/*
 * Converts ChannelEntity to and from JSON with Moshi. fromJson reads fields by their position in
 * the options table, rejects explicit nulls except for ownerId, and tracks in a bitmask which
 * defaulted constructor parameters actually appeared. When both appeared, it calls the normal
 * constructor; otherwise it calls the Kotlin defaults constructor through reflection, so any
 * missing one gets its declared default. id is set after construction, and toJson writes all six
 * fields, so an object that is written out reads back with its id.
 */
package prirelor.quasi.tv.data.database.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ChannelEntityJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ChannelEntity>() {
  /**
   * The index order here fixes the numbers in the when branches below, so reordering one without
   * the other would swap fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "rules", "custom",
      "hidden", "ownerId", "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "custom")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "ownerId")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

  /**
   * The field is volatile so that a constructor cached by one thread is seen by the others. Two
   * threads may both look it up, which only repeats the work.
   */
  @Volatile
  private var constructorRef: Constructor<ChannelEntity>? = null

  override fun toString(): String = buildString(35) { append("GeneratedJsonAdapter(ChannelEntity)") }

  override fun fromJson(reader: JsonReader): ChannelEntity {
    var name: String? = null
    var rules: String? = null
    var custom: Boolean? = null
    var hidden: Boolean? = false
    var ownerId: Long? = null
    var id: Long? = null
    // All bits start set, meaning "use the default." Reading hidden clears bit 3 and reading
    // ownerId clears bit 4, matching their parameter positions.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown names are skipped along with their values, so extra fields in the input do not
          // make parsing fail.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
        }
        1 -> {
          rules = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rules", "rules", reader)
        }
        2 -> {
          custom = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("custom", "custom",
              reader)
        }
        3 -> {
          hidden = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hidden", "hidden",
              reader)
          mask0 = mask0 and 0x00000008.inv()
        }
        4 -> {
          // This adapter is nullable, so an explicit JSON null is accepted and stored as null.
          ownerId = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000010.inv()
        }
        5 -> {
          id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
      }
    }
    reader.endObject()
    // Clearing bits 3 and 4 from -1 gives -1 - 8 - 16 = -25.
    val localInstance: ChannelEntity = if (mask0 == -25) {
      // Both parameters with default values were read
      ChannelEntity(
        name = name ?: throw Util.missingProperty("name", "name", reader),
        rules = rules ?: throw Util.missingProperty("rules", "rules", reader),
        custom = custom ?: throw Util.missingProperty("custom", "custom", reader),
        hidden = hidden!!,
        ownerId = ownerId
      ).apply {
        // id is not a constructor parameter, so when it is absent from the JSON the property
        // default of 0 is kept.
        this.id = id ?: this.id
      }
    } else {
      // The synthetic defaults constructor is looked up once and cached.
      val localConstructor = this.constructorRef ?:
          ChannelEntity::class.java.getDeclaredConstructor(String::class.java, String::class.java,
              Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
              Long::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
              .also { this.constructorRef = it }
      // Missing required fields throw before the reflective call. hidden is passed as a boxed
      // value, and the trailing null fills the marker parameter.
      localConstructor.newInstance(
        name ?: throw Util.missingProperty("name", "name", reader),
        rules ?: throw Util.missingProperty("rules", "rules", reader),
        custom ?: throw Util.missingProperty("custom", "custom", reader),
        hidden,
        ownerId,
        mask0, // Bits still set mark parameters that take their default value.
        null
      ).apply {
        this.id = id ?: this.id
      }
    }
    return localInstance
  }

  override fun toJson(writer: JsonWriter, value_: ChannelEntity?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("rules")
    stringAdapter.toJson(writer, value_.rules)
    writer.name("custom")
    booleanAdapter.toJson(writer, value_.custom)
    writer.name("hidden")
    booleanAdapter.toJson(writer, value_.hidden)
    writer.name("ownerId")
    nullableLongAdapter.toJson(writer, value_.ownerId)
    // id is written as well, so fromJson can restore it through its apply step.
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.endObject()
  }
}
