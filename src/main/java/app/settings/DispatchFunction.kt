/*
 * Holds three callbacks that each take one argument, selected by kind. Kind 0 resyncs the
 * AudioFormatFragment checkboxes with the stored setting. Kind 1 switches PlayerPresenter to a
 * single episode given as a Triple and returns an equal Triple. Any other kind deletes the
 * scheduled_episodes rows for an episode id over a SQLite connection.
 */
package app.settings

import app.settings2.AppSettings
import prirelor.quasi.tv.data.model.Episode
import prirelor.quasi.tv.ui.player.PlayerPresenter

class DispatchFunction(
    val target: Any?,
    val kind: Int,
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> {
            val fragment = target as AudioFormatFragment
            fragment.enabledCodecs = AppSettings.enabledAudioFormats.split(",").filter { it.isNotEmpty() }.toMutableSet()
            // Codecs with no action are skipped when the find returns null, and each action that
            // is updated is redrawn through notifyActionChanged.
            fragment.audioCodecNames.keys.toList().forEach { id ->
                fragment.findActionById(id)?.also { action ->
                    action.isChecked = fragment.enabledCodecs.contains(fragment.audioCodecNames[id])
                    fragment.notifyActionChanged(id)
                }
            }
            Unit
        }
        1 -> {
            val fragment = target as PlayerPresenter
            val (episode, seconds, play) = p1 as Triple<Episode, Long, Boolean>
            // The position is saved before the queue is replaced with only this episode.
            fragment.saveWatchNextPosition(episode)
            fragment.episodeQueue.apply {
                clear()
                add(episode)
            }
            fragment.setCurrentEpisode(episode, play)
            val player = fragment.player
            if (player != null) {
                // playbackEnded is true only while stop and clearMediaItems run, and false again
                // afterward. With no player, these steps are skipped.
                fragment.playbackEnded = true
                // Stop playback and drop every queued media item.
                player.stop()
                player.clearMediaItems()
                fragment.playbackEnded = false
            }
            Triple(episode, seconds, play)
        }
        else -> {
            val id = target as String
            val connection = p1 as androidx.sqlite.SQLiteConnection
            val statement = connection.prepare("DELETE FROM scheduled_episodes WHERE episodeId = ?")
            try {
                // The statement is closed in finally even if binding or stepping throws.
                statement.bindText(1, id)
                statement.step()
            } finally {
                statement.close()
            }
            Unit
        }
    }
}
