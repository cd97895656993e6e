/*
 * Stores the QuasiTV Sync server's connection settings as preferences and keeps a live
 * QuasiTvSyncServer built from them. That server wraps the Plex or Emby repository chosen by the
 * stored sub-repository type. It is built once when the object first initialises, if an address is
 * stored, and is rebuilt by saveConnection after every write.
 */
package app.media

import logging.Logger
import app.settings2.BooleanPref
import app.settings2.IntPref
import app.settings2.StringPref

object QuasiTvSettings {


  var currentServer: QuasiTvSyncServer? = null

  var address by StringPref("quasitv_sync_server_address", "")
  var port by IntPref("quasitv_sync_server_port", 51234)
  var authToken by StringPref("quasitv_sync_server_authToken", "")
  private var subRepoType by StringPref("quasitv_sync_server_subRepoType", "plex")
  var httpsRequired by BooleanPref("quasitv_sync_server_https", false)

  val subRepoType2: String
    get() {
      return subRepoType
    }

  fun getServerAuthToken(): String {
    return when (subRepoType2) {
      "plex" -> PlexServerSettings.authToken
      "jellyfin", "emby", "embyConnect" -> EmbyServerSettings.authToken
      else -> ""
    }
  }

  init {
    currentServer = if (address.isNotBlank()) {
      // Throws if the stored sub-repository type is neither plex nor an Emby variant, because
      // createSelectedServer then returns null.
      QuasiTvSyncServer(address, port, authToken, httpsRequired, createSelectedServer()!!)
    } else {
      null
    }
  }

  fun createSelectedServer(): MediaRepository? {
    return when (subRepoType2) {
      "jellyfin", "emby", "embyConnect" -> {
        EmbyServerSettings.current
      }
      "plex" -> {
        PlexServerSettings.current
      }
      else -> null
    }

  }

  fun saveConnection(host: String, port: Int, authToken: String, subRepoType: String, supportsHttps: Boolean) {
    Logger.d("Updating QuasiTV Sync repo: $host $port")
    address = host
    QuasiTvSettings.port = port
    httpsRequired = supportsHttps
    QuasiTvSettings.authToken = authToken
    QuasiTvSettings.subRepoType = subRepoType
    // Every preference is written first, so createSelectedServer reads the new subRepoType when it
    // picks the delegate.
    currentServer = QuasiTvSyncServer(host, port, authToken, supportsHttps, createSelectedServer()!!)
  }

}
