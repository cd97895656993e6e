package report

import prirelor.quasi.tv.data.model.Episode

/** A playback state ("playing", "stopped") of [episode] to report for [mediaId], every [intervalMs]. */
data class PlaybackReport(val episode: Episode, val state: String, val intervalMs: Long, val mediaId: String)
