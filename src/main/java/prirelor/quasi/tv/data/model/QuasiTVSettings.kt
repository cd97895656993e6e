package prirelor.quasi.tv.data.model

import com.squareup.moshi.JsonClass

/**
 * Various settings associated with a QuasiTV
 *
 */
@JsonClass(generateAdapter = true)
data class QuasiTVSettings(
    val publishPlayStatus: Boolean,
    val alwaysDirectPlay: Boolean,
    val enabledAudioFormats: String,
    val guideOnStart: Boolean,
    val deviceName: String
)
