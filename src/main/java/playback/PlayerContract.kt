package playback

import androidx.media3.exoplayer.ExoPlayer
import player.PlayerView

/** The player screen as PlayerFragment names its part; PlayerPresenter reaches it as its PlayerView. */
interface PlayerContract : PlayerView {
    fun attachPlayer(player: ExoPlayer?)
    fun setupPlayerGlue(player: ExoPlayer?)
    fun setResizeMode2(resizeMode: Int)
    fun setKeepScreenOn(b: Boolean)

    override fun setPlayer(player: ExoPlayer?) = attachPlayer(player)
    override fun setControllerPlayer(player: ExoPlayer?) = setupPlayerGlue(player)
    override fun setResizeMode(resizeMode: Int) = setResizeMode2(resizeMode)
    override fun setPlaying(playing: Boolean) = setKeepScreenOn(playing)
}
