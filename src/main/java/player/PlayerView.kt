package player

import androidx.media3.exoplayer.ExoPlayer
import prirelor.quasi.tv.data.model.Episode

/** What PlayerPresenter asks of the screen that shows its player. */
interface PlayerView {
    fun setPlayer(player: ExoPlayer?)
    fun setControllerPlayer(player: ExoPlayer?)
    fun setResizeMode(resizeMode: Int)
    fun setPlaying(playing: Boolean)
    fun showEpisode(episode: Episode)
}
