package prirelor.quasi.tv.data.client.emby

import com.squareup.moshi.JsonClass

/**
 * Login credentials for the Emby server.
 *
 * @property username Emby username.
 * @property pw Emby password.
 */
@JsonClass(generateAdapter = true)
data class EmbyLoginInfo(
        val username: String,
        val pw: String
)
