/*
 * Routes the app to its active media server based on the stored server type: plex, an Emby variant
 * or quasiTVSync. For quasiTVSync, the sub-repository type stored in QuasiTvSettings decides which
 * Plex or Emby settings apply for address checks and type resolution. saveServer records the type
 * and hands the entity to the matching settings object. For QuasiTV Sync it first probes the local
 * address and falls back to the remote one.
 */
package app.media

import prirelor.quasi.tv.data.client.qtvsync.QuasiTVSyncClient
import prirelor.quasi.tv.data.client.qtvsync.QuasiTVSyncService
import prirelor.quasi.tv.data.database.entity.ServerEntity
import logging.Logger
import app.settings2.StringPref
import g8.AppUtils
import java.io.IOException

object ServerRepository {
  var serverType by StringPref("server_type", "plex")

  /**
   * Computed on first access and then fixed while the process runs.
   */
  val generatedId by lazy { AppUtils.randomId() }

  fun getServerType2(): String {
    return serverType
  }

  /**
   * For example, a stored "quasiTVSync" with the sub-type "jellyfin" resolves to "jellyfin"; every
   * other type is returned unchanged.
   */
  fun resolveServerType(): String {
    var serverType = getServerType2()
    if (serverType == "quasiTVSync") {
      serverType = QuasiTvSettings.subRepoType2
    }
    return serverType
  }

  /**
   * An unknown stored type gives null; quasiTVSync also gives null until an address has been
   * saved.
   */
  fun getServer(): MediaRepository? {
    return when(getServerType2()) {
      "plex" -> PlexServerSettings.current
      "quasiTVSync" -> QuasiTvSettings.currentServer
      "jellyfin", "emby", "embyConnect" -> EmbyServerSettings.current
      else -> null
    }
  }

  fun hasServerAddress(): Boolean {
    return when(getServerType2()) {
      "plex" -> PlexServerSettings.address.isNotBlank()
      "quasiTVSync" -> {
        when (QuasiTvSettings.subRepoType2) {
          "plex" -> PlexServerSettings.address.isNotBlank()
          "jellyfin", "emby", "embyConnect" -> EmbyServerSettings.address.isNotBlank()
          else -> false
        }
      }
      "jellyfin", "emby", "embyConnect" -> EmbyServerSettings.address.isNotBlank()
      else -> false
    }
  }

  /** The current server's base URL (scheme, host and port), to which the player appends an episode's path. */
  fun getServerUrl(): String? {
    return when(getServerType2()) {
      "plex" -> PlexServerSettings.current?.getCurrentProfileName()
      "quasiTVSync" -> QuasiTvSettings.currentServer?.getCurrentProfileName()
      "jellyfin", "emby", "embyConnect" -> EmbyServerSettings.current?.getCurrentProfileName()
      else -> null
    }
  }

  /**
   * The type is stored before the dispatch, even when it matches no branch and nothing else gets
   * saved.
   */
  fun saveServer(server: ServerEntity, serverType: String) {
    ServerRepository.serverType = serverType
    when (serverType) {
      "plex" -> PlexServerSettings.saveServer(server)
      "jellyfin", "emby", "embyConnect" -> EmbyServerSettings.saveServer(server)
      "quasiTVSync" -> {
        // The local address is tried only when it is set and its port is non-zero; if the test
        // fails or cannot reach it, the remote address is saved instead.
        if (server.localAddress.isNotBlank() &&server.localPort != 0) {
          val testLocalService = QuasiTVSyncClient
            .buildClient(server.localAddress, server.localPort, server.authToken, server.httpsRequired)
            .create(QuasiTVSyncService::class.java)
          // Only an IOException counts as an unreachable local address; any other exception
          // propagates out of saveServer.
          val localSuccess = try {
            testLocalService.test().execute().isSuccessful
          } catch (e: IOException) {
            false
          }
          if (localSuccess) {
            // The current sub-repository type is passed back unchanged, so saveConnection keeps it
            // while replacing the address, port, token and HTTPS flag.
            QuasiTvSettings.saveConnection(server.localAddress, server.localPort, server.authToken, QuasiTvSettings.subRepoType2, server.httpsRequired)
          } else {
            Logger.d("Local ip test failed")
            QuasiTvSettings.saveConnection(server.remoteAddress, server.remotePort, server.authToken, QuasiTvSettings.subRepoType2, server.httpsRequired)
          }
        } else {
          QuasiTvSettings.saveConnection(server.remoteAddress, server.remotePort, server.authToken, QuasiTvSettings.subRepoType2, server.httpsRequired)
        }
      }
    }
  }
}
