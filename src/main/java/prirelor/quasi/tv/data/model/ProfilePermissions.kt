package prirelor.quasi.tv.data.model

import com.squareup.moshi.JsonClass

/**
 * Contains the current values of
 * all of the permissions available
 * for a given Profile.
 */
@JsonClass(generateAdapter = true)
data class ProfilePermissions(
    var isAdmin: Boolean = false,
    var editChannels: Boolean = false,
    var createChannels: Boolean = false,
    var menuSettings: Boolean = true,
    val menuChannelEditor: Boolean = true,
    val menuHelp: Boolean = true,
    val menuGuide: Boolean = true
)
