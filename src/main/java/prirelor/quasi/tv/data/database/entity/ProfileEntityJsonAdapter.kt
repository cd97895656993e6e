/*
 * Converts ProfileEntity to and from a JSON object with the keys name, permissions, imageUrl, pin
 * and id. Reading stores each known key in a nullable local and skips unknown keys. It then builds
 * the entity, rejecting an explicit null for any key but pin and a missing name, permissions or
 * imageUrl. Writing always emits all five keys in a fixed order, with pin written even when it is
 * null.
 */
package prirelor.quasi.tv.data.database.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * A JsonAdapter for [ProfileEntity] with Moshi.
 */
public class ProfileEntityJsonAdapter(moshi: Moshi) : JsonAdapter<ProfileEntity>() {
  /**
   * Each name's position is the index that selectName returns, so the when branches 0 to 4 depend
   * on this order; a new key needs a branch with the next index.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "permissions", "imageUrl",
      "pin", "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "name")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "pin")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "id")

  public override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("ProfileEntity").append(')') }

  public override fun fromJson(reader: JsonReader): ProfileEntity {
    reader.beginObject()
        var name: String? = null
        var permissions: String? = null
        var imageUrl: String? = null
        var pin: String? = null
        // Kept nullable so a missing id can be told apart from a present one; when a key repeats,
        // the last value wins.
        var id: Long? = null
        while (reader.hasNext()) {
          when (reader.selectName(options)) {
            0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
                reader)
            1 -> permissions = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("permissions",
                "permissions", reader)
            2 -> imageUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("imageUrl",
                "imageUrl", reader)
            // An explicit null and an absent key both leave pin null, and neither is treated as an
            // error.
            3 -> pin = nullableStringAdapter.fromJson(reader)
            4 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
            -1 -> {
              // Unknown name, skip it.
              reader.skipName()
              reader.skipValue()
            }
          }
        }
    reader.endObject()
        return ProfileEntity(
        name = name ?: throw Util.missingProperty("name", "name", reader),
        permissions = permissions ?: throw Util.missingProperty("permissions", "permissions",
            reader),
        imageUrl = imageUrl ?: throw Util.missingProperty("imageUrl", "imageUrl", reader),
        pin = pin
    ).apply {
      // id is not a constructor argument, so it is set afterwards; without an id key the entity
      // keeps its default of 0.
      this.id = id ?: this.id
    }
  }

  public override fun toJson(writer: JsonWriter, value_: ProfileEntity?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("permissions")
    stringAdapter.toJson(writer, value_.permissions)
    writer.name("imageUrl")
    stringAdapter.toJson(writer, value_.imageUrl)
    writer.name("pin")
    nullableStringAdapter.toJson(writer, value_.pin)
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.endObject()
  }
}
