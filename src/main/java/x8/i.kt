package x8

import app.media.ServerRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import prirelor.quasi.tv.data.model.Episode
import prirelor.quasi.tv.ui.player.PlayerPresenter

/**
 * Hands over from [episode]: when it was queued (played through the server) the server is told it stopped;
 * then [next], if any, plays on the main thread from [position], or from its scheduled point when none is given.
 */
class i(val wasQueued: Boolean, val episode: Episode, val next: Episode?, val position: Long?, val presenter: PlayerPresenter) : Runnable {
    override fun run() {
        if (wasQueued) ServerRepository.getServer()?.updateEpisodeState(episode, false)
        val following = next ?: return
        AndroidSchedulers.mainThread().scheduleDirect {
            if (position != null) presenter.playEpisode(following, position, false) else presenter.playScheduledEpisode(following, false)
        }
    }
}
