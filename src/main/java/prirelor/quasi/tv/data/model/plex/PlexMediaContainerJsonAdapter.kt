/*
 * Converts PlexMediaContainer to and from JSON through Moshi. fromJson reads the object in one
 * pass, dispatches each key by its options index to a string, int or list adapter, and then copies
 * the values it saw onto a fresh PlexMediaContainer. toJson writes all seven keys. Keys that
 * differ from the property names (Directory, Metadata and machineIdentifier) are spelled here in
 * their JSON form. Nested directory and metadata lists go to the element adapters Moshi resolves
 * for PlexDirectory and PlexMetadata.
 */
package prirelor.quasi.tv.data.model.plex

import app.media.stringWithCapacity
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class PlexMediaContainerJsonAdapter(moshi: Moshi) : JsonAdapter<PlexMediaContainer>() {

    /**
     * Index order drives the when in fromJson: 0 content, 1 Directory, 2 Metadata, 3 size, 4
     * summary, 5 totalSize, 6 machineIdentifier.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("content", "Directory", "Metadata", "size", "summary", "totalSize",
            "machineIdentifier")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "content")

    /**
     * For List<PlexDirectory>, Moshi supplies a collection adapter that hands each element to the
     * PlexDirectory adapter.
     */
    private val listOfPlexDirectoryAdapter: JsonAdapter<List<PlexDirectory>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, PlexDirectory::class.java),
            emptySet(), "directories")

    private val listOfPlexMetadataAdapter: JsonAdapter<List<PlexMetadata>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, PlexMetadata::class.java),
            emptySet(), "metadata")

    /**
     * Serves both size and totalSize.
     */
    private val intAdapter: JsonAdapter<Int> =
            moshi.adapter(Int::class.java, emptySet(), "size")

    override fun toString(): String =
            40.stringWithCapacity("GeneratedJsonAdapter(PlexMediaContainer)")

    override fun fromJson(reader: JsonReader): PlexMediaContainer {
        // Locals stay null until their key is seen, so the apply block can keep the defaults for
        // absent keys.
        var content: String? = null
        var directories: List<PlexDirectory>? = null
        var metadata: List<PlexMetadata>? = null
        var size: Int? = null
        var summary: String? = null
        var totalSize: Int? = null
        var serverId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    content = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("content", "content", reader)
                }
                1 -> {
                    directories = listOfPlexDirectoryAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("directories", "Directory",
                            reader)
                }
                2 -> {
                    metadata = listOfPlexMetadataAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("metadata", "Metadata", reader)
                }
                3 -> {
                    size = intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("size", "size", reader)
                }
                4 -> {
                    summary = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("summary", "summary", reader)
                }
                5 -> {
                    totalSize = intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("totalSize", "totalSize", reader)
                }
                6 -> {
                    // machineIdentifier is read into serverId; a JSON null here throws instead of
                    // leaving the empty default.
                    serverId = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("serverId", "machineIdentifier", reader)
                }
                -1 -> {
                    // Unrecognised keys are skipped whole, nested arrays and objects included.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For {"size":2,"Metadata":[...]} the result has size 2, the parsed metadata list,
        // totalSize 0 and empty directories.
        return PlexMediaContainer().apply {
            this.content = content ?: this.content
            this.directories = directories ?: this.directories
            this.metadata = metadata ?: this.metadata
            this.size = size ?: this.size
            this.summary = summary ?: this.summary
            this.totalSize = totalSize ?: this.totalSize
            this.serverId = serverId ?: this.serverId
        }
    }

    override fun toJson(writer: JsonWriter, value_: PlexMediaContainer?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("content")
        stringAdapter.toJson(writer, value_.content)
        // Written under the JSON names, so output read back through fromJson lands in the same
        // properties.
        writer.name("Directory")
        listOfPlexDirectoryAdapter.toJson(writer, value_.directories)
        writer.name("Metadata")
        listOfPlexMetadataAdapter.toJson(writer, value_.metadata)
        writer.name("size")
        intAdapter.toJson(writer, value_.size)
        writer.name("summary")
        stringAdapter.toJson(writer, value_.summary)
        writer.name("totalSize")
        intAdapter.toJson(writer, value_.totalSize)
        writer.name("machineIdentifier")
        stringAdapter.toJson(writer, value_.serverId)
        writer.endObject()
    }
}
