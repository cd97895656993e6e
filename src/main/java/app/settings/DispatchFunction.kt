package app.settings

import app.settings2.AppSettings
import prirelor.quasi.tv.data.model.Episode
import prirelor.quasi.tv.ui.player.PlayerPresenter

/**
 * Behaviour depends on kind, and target must have the type that kind expects. A different type
 * throws ClassCastException at the cast.
 */
class DispatchFunction(
    val target: Any?,
    val kind: Int,
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> {
            val fragment = target as AudioFormatFragment
            // Empty entries are dropped, so an empty stored string gives an empty set rather than
            // a set holding "".
            fragment.enabledCodecs = AppSettings.enabledAudioFormats.split(",").filter { it.isNotEmpty() }.toMutableSet()
            // Only ids in audioCodecNames are refreshed. An id with no matching action is skipped
            // by the safe call.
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
            @Suppress("UNCHECKED_CAST")
            val (episode, seconds, play) = p1 as Triple<Episode, Long, Boolean>
            // Runs before the queue and current episode are replaced, so it sees the state from
            // before the switch.
            fragment.saveWatchNextPosition(episode.channelId)
            // Afterwards the queue holds exactly this one episode.
            fragment.episodeQueue.apply {
                clear()
                add(episode)
            }
            fragment.setCurrentEpisode(episode, play)
            val player = fragment.player
            if (player != null) {
                // Stays true only while the player is being reset, and is cleared again below.
                fragment.playbackEnded = true
                // Stop playback and drop every queued media item.
                player.D0()
                player.y0(null)
                l1.b_2.b
                val position = player.n0.s
                val cues = b7.h0_2.e
                player.d0 = l1.b_2(cues)
                val list = player.p
                player.D0()
                val size2 = list.size
                val min = minOf(Int.MAX_VALUE, size2)
                // min always equals size2 here, because a list size cannot exceed Int.MAX_VALUE.
                // So every item is removed, and an empty list skips the block.
                if (size2 > 0 && min != 0) {
                    val playbackInfo = player.n0
                    val currentIndex = player.l0(playbackInfo)
                    val contentPosition = player.j0(playbackInfo)
                    val oldTimeline = playbackInfo.a
                    player.I++
                    for (j in min - 1 downTo 0) {
                        list.removeAt(j)
                    }
                    player.P = player.P.c(min)
                    val shuffleOrder = player.P
                    val timeline = q1.a1_2(list, shuffleOrder)
                    var newPlaybackInfo = player.q0(playbackInfo, timeline, player.n0(oldTimeline, timeline, currentIndex, contentPosition))
                    val state = newPlaybackInfo.e
                    // Applies only when the state is neither 1 nor 4 and the old current index was
                    // among the removed items.
                    if (state != 1 && state != 4 && currentIndex >= 0 && currentIndex < min) {
                        val periodUid = playbackInfo.b.a
                        if (androidx.media3.exoplayer.e_2.T(player.a, player.o, player.G, player.H, periodUid, oldTimeline, timeline) == -1) {
                            newPlaybackInfo = androidx.media3.exoplayer.d_2.p0(newPlaybackInfo, 4)
                        }
                    }
                    val internalPlayer = player.l
                    val newShuffleOrder = player.P
                    internalPlayer.o.c(newShuffleOrder, 20, 0, min).b()
                    player.B0(newPlaybackInfo, 0, newPlaybackInfo.b.a != player.n0.b.a, 4, player.k0(newPlaybackInfo), -1, false)
                }
                fragment.playbackEnded = false
            }
            Triple(episode, seconds, play)
        }
        else -> {
            // For any other kind, target is the episode id and p1 is the connection. The statement
            // is closed even if binding or executing it throws.
            val id = target as String
            val connection = p1 as h4.a_2
            val statement = connection.F0("DELETE FROM scheduled_episodes WHERE episodeId = ?")
            try {
                statement.K(1, id)
                statement.C0()
            } finally {
                statement.close()
            }
            Unit
        }
    }
}
