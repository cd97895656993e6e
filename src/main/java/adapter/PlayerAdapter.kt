package adapter

import android.content.Context
import androidx.media3.exoplayer.ExoPlayer

/** Leanback's transport controls driving the ExoPlayer. */
class PlayerAdapter(val context: Context, val player: ExoPlayer?) : androidx.leanback.media.PlayerAdapter() {
    override fun play() { player?.play() }
    override fun pause() { player?.pause() }
    override fun seekTo(positionInMs: Long) { player?.seekTo(positionInMs) }
    override fun isPlaying() = player?.isPlaying ?: false
    override fun isPrepared() = player != null
    override fun getDuration() = player?.duration?.coerceAtLeast(0L) ?: -1L
    override fun getCurrentPosition() = player?.currentPosition ?: -1L
    override fun getBufferedPosition() = player?.bufferedPosition ?: -1L
}
