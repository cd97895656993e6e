/*
 * Holds one resource entry decoded from JSON, with one property per key; only clientIdentifier and
 * httpsRequired are non-null, so both keys must be present for decoding to succeed.
 */
package prirelor.quasi.tv.data.model.plex

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PlexResource(
  val clientIdentifier: String,
  val connections: List<PlexServerConnection>?,
  val createdAt: String?,
  val device: String?,
  val home: Boolean?,
  val httpsRequired: Boolean,
  val lastSeenAt: String?,
  val name: String?,
  val owned: Boolean?,
  val platform: String?,
  val platformVersion: String?,
  val presence: Boolean?,
  val product: String?,
  val productVersion: String?,
  val provides: String?,
  val publicAddress: String?,
  val publicAddressMatches: Boolean?,
  val relay: Boolean?,
  val synced: Boolean?,
  val accessToken: String?,
)
