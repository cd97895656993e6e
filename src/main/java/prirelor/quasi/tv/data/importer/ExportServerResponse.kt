/*
 * Moshi-serializable server string with a device name that has a default.
 */
package prirelor.quasi.tv.data.importer

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ExportServerResponse(
	val server: String,
	val deviceName: String = ""
)
