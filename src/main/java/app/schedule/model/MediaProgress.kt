/*
 * Pairs an optional episode with its playback state, progress and duration.
 */
package app.schedule.model

import prirelor.quasi.tv.data.model.Episode

data class MediaProgress(
    val episode: Episode?,
    val state: String,
    val progress: Long,
    val duration: Long
)
