package player

import androidx.media3.common.TrackGroup

/** An audio (type 1) or text (type 3) track the player offers: track [index] of [group]. */
data class TrackInfo(
    val type: Int,
    val selected: Boolean,
    val language: String,
    val label: String?,
    val mimeType: String,
    val channelCount: Int,
    val group: TrackGroup,
    val index: Int
)
