package playback

import androidx.leanback.media.PlaybackGlue

/** Keeps the screen on while the controls' player plays. */
class GlueListener(private val view: PlayerContract) : PlaybackGlue.PlayerCallback() {
    override fun onPlayStateChanged(glue: PlaybackGlue) = view.setKeepScreenOn(glue.isPlaying)
}
