/*
 * Holds the summary, year, codec and resolution text of one episode.
 */
package app.schedule.model

data class EpisodeDetails(
    val summary: String,
    val year: String,
    val audioCodec: String,
    val videoCodec: String,
    val resolution: String
)
