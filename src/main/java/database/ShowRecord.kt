package database

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

/** What a show and a movie have in common in the library. */
interface ShowRecord {
    var id: String
    var name: String
    var key: String
    var year: Long
    var thumb: String
}

/** Moshi writes a ShowRecord (a channel's shows and movies, GET /channel/{id}) as the fields it names; none is read back. */
object ShowRecordJsonAdapter : JsonAdapter<ShowRecord>() {
    override fun toJson(writer: JsonWriter, value: ShowRecord?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject().name("id").value(value.id).name("name").value(value.name).name("key").value(value.key)
            .name("year").value(value.year).name("thumb").value(value.thumb).endObject()
    }

    override fun fromJson(reader: JsonReader): ShowRecord = throw JsonDataException("A ShowRecord is only written")
}
