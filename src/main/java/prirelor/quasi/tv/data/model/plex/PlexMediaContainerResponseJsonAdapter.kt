/*
 * Converts PlexMediaContainerResponse to and from JSON. fromJson records in a bit mask whether
 * MediaContainer appeared. If it did, the primary constructor is called directly. Otherwise
 * Kotlin's defaults-aware constructor is found by reflection, cached in constructorRef, and called
 * with the mask so the default null is used.
 */
package prirelor.quasi.tv.data.model.plex

import app.media.stringWithCapacity
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class PlexMediaContainerResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<PlexMediaContainerResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("MediaContainer")

  /**
   * No null check follows the read, so a JSON null for MediaContainer leaves mediaContainer null
   * instead of throwing as the other adapters do.
   */
  private val nullablePlexMediaContainerAdapter: JsonAdapter<PlexMediaContainer?> =
      moshi.adapter(PlexMediaContainer::class.java, emptySet(), "mediaContainer")

  /**
   * Shared across threads; if two threads both find it null they each look the constructor up,
   * which only repeats work.
   */
  @Volatile
  private var constructorRef: Constructor<PlexMediaContainerResponse>? = null

  override fun toString(): String =
      48.stringWithCapacity("GeneratedJsonAdapter(PlexMediaContainerResponse)")

  public override fun fromJson(reader: JsonReader): PlexMediaContainerResponse {
    var localConstructorRef: Constructor<PlexMediaContainerResponse>?
    // Bit 0 stays set while mediaContainer is absent, so its default value is used
    var localConstructorSignatureFlag: Int = -1
    var mediaContainer: PlexMediaContainer? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          mediaContainer = nullablePlexMediaContainerAdapter.fromJson(reader)
          // Example: -1 and 0xfffffffe gives 0xfffffffe, that is -2, meaning every parameter was
          // supplied.
          localConstructorSignatureFlag = localConstructorSignatureFlag and 0xfffffffe.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    if (localConstructorSignatureFlag == 0xfffffffe.toInt()) {
      return PlexMediaContainerResponse(
          mediaContainer = mediaContainer
      )
    }

    localConstructorRef = this.constructorRef;
    if (localConstructorRef == null) {
      // The lookup matches the parameter, an int mask and a marker parameter; the marker is passed
      // as null, and a set bit 0 makes the constructor use the default.
      localConstructorRef = PlexMediaContainerResponse::class.java.getDeclaredConstructor(
          PlexMediaContainer::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER)
      this.constructorRef = localConstructorRef
    }
    return localConstructorRef.newInstance(
        mediaContainer,
        localConstructorSignatureFlag,
        null
    )
  }

  public override fun toJson(writer: JsonWriter, value_: PlexMediaContainerResponse?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("MediaContainer")
    nullablePlexMediaContainerAdapter.toJson(writer, value_.mediaContainer)
    writer.endObject()
  }
}
