/*
 * Converts PlexResource to and from JSON with Moshi, one key per constructor property. The
 * constructor looks up each delegate adapter once, and fromJson and toJson share them. fromJson
 * walks the object key by key against a fixed options table whose order sets the index of each
 * when branch, and it builds the resource only after endObject. toJson writes the same keys in the
 * same order.
 */
package prirelor.quasi.tv.data.model.plex

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class PlexResourceJsonAdapter(moshi: Moshi) : JsonAdapter<PlexResource>() {
  /**
   * Key table for selectName: entry i maps to when branch i in fromJson, so adding or reordering
   * keys means renumbering both.
   */
  private val options: JsonReader.Options
  private val stringAdapter: JsonAdapter<String>
  private val nullableListOfPlexServerConnectionAdapter:
      JsonAdapter<List<@JvmSuppressWildcards PlexServerConnection>?>
  private val nullableStringAdapter: JsonAdapter<String?>
  /**
   * Boxed Boolean adapter that can yield null for the optional flags; booleanAdapter below is
   * looked up by the primitive class for the required httpsRequired.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?>
  private val booleanAdapter: JsonAdapter<Boolean>

  init {
    options =
      JsonReader.Options.of(
        "clientIdentifier",
        "connections",
        "createdAt",
        "device",
        "home",
        "httpsRequired",
        "lastSeenAt",
        "name",
        "owned",
        "platform",
        "platformVersion",
        "presence",
        "product",
        "productVersion",
        "provides",
        "publicAddress",
        "publicAddressMatches",
        "relay",
        "synced",
        "accessToken"
      )

    // The final argument only labels the lookup; the same String type also backs
    // nullableStringAdapter, and non-nullness of clientIdentifier is enforced in fromJson rather
    // than here.
    stringAdapter = moshi.adapter(String::class.java, emptySet(), "clientIdentifier")

    // A raw List class would lose the element type, so List<PlexServerConnection> is built
    // explicitly for Moshi to find the element adapter.
    val types = Types.newParameterizedType(List::class.java, PlexServerConnection::class.java)
    nullableListOfPlexServerConnectionAdapter =
      moshi.adapter(types, emptySet(), "connections")

    nullableStringAdapter = moshi.adapter(String::class.java, emptySet(), "createdAt")
    nullableBooleanAdapter = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "home")
    booleanAdapter =
      moshi.adapter(Boolean::class.java, emptySet(), "httpsRequired")
  }

  /**
   * 34 is the exact length of the returned text, so the builder never grows.
   */
  override fun toString(): String = buildString(34) { append("GeneratedJsonAdapter(PlexResource)") }

  /**
   * Every local starts null so that a missing key can be told apart from one that was read; a key
   * seen twice is overwritten, so the last value wins. Example:
   * {"clientIdentifier":"a","httpsRequired":true} yields a resource with those two values and null
   * for every other property.
   */
  override fun fromJson(reader: JsonReader): PlexResource {
    var clientIdentifier: String? = null
    var connections: List<PlexServerConnection>? = null
    var createdAt: String? = null
    var device: String? = null
    var home: Boolean? = null
    var httpsRequired: Boolean? = null
    var lastSeenAt: String? = null
    var name: String? = null
    var owned: Boolean? = null
    var platform: String? = null
    var platformVersion: String? = null
    var presence: Boolean? = null
    var product: String? = null
    var productVersion: String? = null
    var provides: String? = null
    var publicAddress: String? = null
    var publicAddressMatches: Boolean? = null
    var relay: Boolean? = null
    var synced: Boolean? = null
    var accessToken: String? = null

    // Fails unless the next token starts an object, so the payload must be a single JSON object.
    reader.beginObject()

    while (reader.hasNext()) {
      // selectName returns the key's index in options, or -1 when the key is not listed.
      when (reader.selectName(options)) {
        // Unknown name, skip it
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }

        // A present key holding JSON null fails here with unexpectedNull, while an absent key is
        // caught later by missingProperty.
        0 ->
          clientIdentifier =
            stringAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("clientIdentifier", "clientIdentifier", reader)

        // Optional keys accept null; an explicit null and a missing key both leave the value null.
        1 -> connections = nullableListOfPlexServerConnectionAdapter.fromJson(reader)

        2 -> createdAt = nullableStringAdapter.fromJson(reader)

        3 -> device = nullableStringAdapter.fromJson(reader)

        4 -> home = nullableBooleanAdapter.fromJson(reader)

        5 ->
          httpsRequired =
            booleanAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("httpsRequired", "httpsRequired", reader)

        6 -> lastSeenAt = nullableStringAdapter.fromJson(reader)

        7 -> name = nullableStringAdapter.fromJson(reader)

        8 -> owned = nullableBooleanAdapter.fromJson(reader)

        9 -> platform = nullableStringAdapter.fromJson(reader)

        10 -> platformVersion = nullableStringAdapter.fromJson(reader)

        11 -> presence = nullableBooleanAdapter.fromJson(reader)

        12 -> product = nullableStringAdapter.fromJson(reader)

        13 -> productVersion = nullableStringAdapter.fromJson(reader)

        14 -> provides = nullableStringAdapter.fromJson(reader)

        15 -> publicAddress = nullableStringAdapter.fromJson(reader)

        16 -> publicAddressMatches = nullableBooleanAdapter.fromJson(reader)

        17 -> relay = nullableBooleanAdapter.fromJson(reader)

        18 -> synced = nullableBooleanAdapter.fromJson(reader)

        19 -> accessToken = nullableStringAdapter.fromJson(reader)

        else -> {}
      }
    }
    // Consumes the closing brace; construction happens only after the whole object has been read.
    reader.endObject()

    // The two required values are checked here, after reading, so a missing clientIdentifier or
    // httpsRequired throws missingProperty instead of producing a resource.
    return PlexResource(
      clientIdentifier = clientIdentifier
        ?: throw Util.missingProperty("clientIdentifier", "clientIdentifier", reader),
      connections = connections,
      createdAt = createdAt,
      device = device,
      home = home,
      httpsRequired = httpsRequired
        ?: throw Util.missingProperty("httpsRequired", "httpsRequired", reader),
      lastSeenAt = lastSeenAt,
      name = name,
      owned = owned,
      platform = platform,
      platformVersion = platformVersion,
      presence = presence,
      product = product,
      productVersion = productVersion,
      provides = provides,
      publicAddress = publicAddress,
      publicAddressMatches = publicAddressMatches,
      relay = relay,
      synced = synced,
      accessToken = accessToken
    )
  }

  /**
   * Writes every property under its JSON key in options order; null optional values are still
   * passed to the writer, whose serializeNulls setting decides whether they are emitted.
   */
  override fun toJson(writer: JsonWriter, value_: PlexResource?) {
    // The adapter does not accept null itself; callers that need nullable output wrap it with
    // nullSafe.
    if (value_ == null) {
      throw NullPointerException(
        "value_ was null! Wrap in .nullSafe() to write nullable values."
      )
    }

    writer.beginObject()
    writer.name("clientIdentifier")
    stringAdapter.toJson(writer, value_.clientIdentifier)

    writer.name("connections")
    nullableListOfPlexServerConnectionAdapter.toJson(writer, value_.connections)

    writer.name("createdAt")
    nullableStringAdapter.toJson(writer, value_.createdAt)

    writer.name("device")
    nullableStringAdapter.toJson(writer, value_.device)

    writer.name("home")
    nullableBooleanAdapter.toJson(writer, value_.home)

    writer.name("httpsRequired")
    booleanAdapter.toJson(writer, value_.httpsRequired)

    writer.name("lastSeenAt")
    nullableStringAdapter.toJson(writer, value_.lastSeenAt)

    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)

    writer.name("owned")
    nullableBooleanAdapter.toJson(writer, value_.owned)

    writer.name("platform")
    nullableStringAdapter.toJson(writer, value_.platform)

    writer.name("platformVersion")
    nullableStringAdapter.toJson(writer, value_.platformVersion)

    writer.name("presence")
    nullableBooleanAdapter.toJson(writer, value_.presence)

    writer.name("product")
    nullableStringAdapter.toJson(writer, value_.product)

    writer.name("productVersion")
    nullableStringAdapter.toJson(writer, value_.productVersion)

    writer.name("provides")
    nullableStringAdapter.toJson(writer, value_.provides)

    writer.name("publicAddress")
    nullableStringAdapter.toJson(writer, value_.publicAddress)

    writer.name("publicAddressMatches")
    nullableBooleanAdapter.toJson(writer, value_.publicAddressMatches)

    writer.name("relay")
    nullableBooleanAdapter.toJson(writer, value_.relay)

    writer.name("synced")
    nullableBooleanAdapter.toJson(writer, value_.synced)

    writer.name("accessToken")
    nullableStringAdapter.toJson(writer, value_.accessToken)
    writer.endObject()
  }
}
