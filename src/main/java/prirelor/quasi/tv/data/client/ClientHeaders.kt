/*
 * Builds client identification for Plex or Emby servers in three forms: a query string for direct
 * play, a query string for regular playback, and a Glide header set. Each access checks
 * ServerRepository.resolveServerType(), and any value other than "plex" takes the Emby branch.
 * Device values come from Build once, when the object is first loaded, in declaration order, and
 * clientId is filled with a random UUID there if it is empty. Because CLIENT_PROFILE_EXTRA reads
 * SettingsHolder.isArcDevice during that loading, SettingsHolder must be set up before
 * ClientHeaders is first used.
 */
package prirelor.quasi.tv.data.client

import android.os.Build
import java.util.Locale
import java.util.UUID
import com.bumptech.glide.load.model.Headers
import com.bumptech.glide.load.model.LazyHeaders
import app.settings2.StringPref
import app.media.EmbyServerSettings
import app.media.PlexServerSettings
import app.media.ServerRepository
import prefs.SettingsHolder

object ClientHeaders {

    private const val CLIENT_IDENTIFIER = "client_identifier"

    const val PRODUCT = "QuasiTV"

    private val model = Build.MODEL
    private val buildDevice = Build.DEVICE

    val DEVICE: String = safe(model)

    val DEVICE_NAME: String = safe(if (buildDevice == ClientProfiles.CHROMECAST_GOOGLE_TV_DEVICE) "Chromecast Google TV" else model)

    private val isChromecast = buildDevice == ClientProfiles.CHROMECAST_GOOGLE_TV_DEVICE

    /**
     * Only the Windows 11 model name or an ARC device gets WINDOWS_11_PROFILE_EXTRA; every other
     * case gets the default extra.
     */
    val CLIENT_PROFILE_EXTRA: String = when {
        isChromecast -> ClientProfiles.PLEX_DEFAULT_PROFILE_EXTRA
        "nvidia" in model.lowercase(Locale.getDefault()) && "shield" in model.lowercase(Locale.getDefault()) -> ClientProfiles.PLEX_DEFAULT_PROFILE_EXTRA
        model == ClientProfiles.WINDOWS_11_DEVICE || SettingsHolder.isArcDevice -> ClientProfiles.WINDOWS_11_PROFILE_EXTRA
        else -> ClientProfiles.PLEX_DEFAULT_PROFILE_EXTRA
    }

    var clientId by StringPref(CLIENT_IDENTIFIER, "")

    init {
        // When the stored id is empty, a new random UUID is assigned through the StringPref
        // delegate.
        if (clientId.isEmpty()) {
            clientId = UUID.randomUUID().toString()
        }
    }

    /**
     * Removes '&' so a value cannot split the query string; for example, "A&B" becomes "AB".
     */
    private fun safe(value: String) = value.replace("&", "")

    val exoplayerDirectPlayHeaderString: String
        get() {
            // The Plex string omits the client profile extra; the Emby string ends with
            // static=true.
            return if (ServerRepository.resolveServerType() == "plex") {
                val version = safe(Build.VERSION.RELEASE)
                val id = clientId
                val device = DEVICE
                val deviceName = DEVICE_NAME
                val token = PlexServerSettings.accessToken

                buildString {
                    append("X-Plex-Platform=Android&X-Plex-Platform-Version=$version&X-Plex-Provides=player")
                    append("&X-Plex-Client-Identifier=$id&X-Plex-Product=$PRODUCT&X-Plex-Version=3.0.0")
                    append("&X-Plex-Device=$device&X-Plex-Device-Name=$deviceName&X-Plex-Token=$token")
                }
            } else {
                val userId = EmbyServerSettings.userId
                val device = DEVICE
                val id = clientId

                val auth = buildString {
                    append("Emby UserId=\"$userId\" Client=\"$PRODUCT\", Device=\"$device\", DeviceId=\"$id\"")
                    append(", Version=\"3.0.0\"")
                }.replace(" ", "%20")

                "X-Emby-Token=${EmbyServerSettings.accessToken}&X-Emby-Authorization=$auth&static=true"
            }
        }

    val exoplayerHeaderString: String
        get() {
            return if (ServerRepository.resolveServerType() == "plex") {
                val version = safe(Build.VERSION.RELEASE)
                val id = clientId
                val device = DEVICE
                val deviceName = DEVICE_NAME
                val token = PlexServerSettings.accessToken
                val extra = CLIENT_PROFILE_EXTRA

                buildString {
                    append("X-Plex-Platform=Android&X-Plex-Platform-Version=$version&X-Plex-Provides=player")
                    append("&X-Plex-Client-Identifier=$id&X-Plex-Product=$PRODUCT&X-Plex-Version=3.0.0")
                    append("&X-Plex-Device=$device&X-Plex-Device-Name=$deviceName&X-Plex-Token=$token")
                    append("&X-Plex-Client-Profile-Extra=$extra")
                }
            } else {
                val userId = EmbyServerSettings.userId
                val device = DEVICE
                val id = clientId

                val auth = buildString {
                    append("Emby UserId=\"$userId\" Client=\"$PRODUCT\", Device=\"$device\", DeviceId=\"$id\"")
                    append(", Version=\"3.0.0\"")
                }.replace(" ", "%20")

                val token = EmbyServerSettings.accessToken
                val apiKey = EmbyServerSettings.accessToken

                "X-Emby-Token=$token&X-Emby-Authorization=$auth&api_key=$apiKey"
            }
        }

    val glideHeaders: Headers
        get() {
            return if (ServerRepository.resolveServerType() == "plex") {
                val builder = LazyHeaders.Builder()
                builder.addHeader("X-Plex-Platform", "Android")
                builder.addHeader("X-Plex-Platform-Version", safe(Build.VERSION.RELEASE))
                builder.addHeader("X-Plex-Provides", "player")
                builder.addHeader("X-Plex-Client-Identifier", clientId)
                builder.addHeader("X-Plex-Product", PRODUCT)
                builder.addHeader("X-Plex-Version", "3.0.0")
                builder.addHeader("X-Plex-Device", DEVICE)
                builder.addHeader("X-Plex-Device-Name", DEVICE_NAME)
                builder.addHeader("X-Plex-Token", PlexServerSettings.accessToken)
                builder.build()
            } else {
                val userId = EmbyServerSettings.userId
                val device = DEVICE
                val id = clientId

                // Unlike the query strings, the header value keeps its spaces because it is not
                // placed in a URL.
                val auth = buildString {
                    append("Emby UserId=\"$userId\" Client=\"$PRODUCT\", Device=\"$device\", DeviceId=\"$id\"")
                    append(", Version=\"3.0.0\"")
                }

                val builder = LazyHeaders.Builder()
                builder.addHeader("X-Emby-Authorization", auth)
                builder.addHeader("X-Emby-Token", EmbyServerSettings.accessToken)
                builder.build()
            }
        }
}
