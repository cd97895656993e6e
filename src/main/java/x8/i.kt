package x8

import app.media.ServerRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.data.model.Episode
import prirelor.quasi.tv.ui.player.PlayerPresenter

/**
 * Hands over from [episode]: when it was queued (played through the server) the server is told it stopped;
 * then [next], if any, plays on the main thread from [position], or from its scheduled point when none is given.
 * With a [position] and no [next] (playback ended) the programme scheduled next on the episode's channel plays
 * from its scheduled point.
 */
class i(val wasQueued: Boolean, val episode: Episode, val next: Episode?, val position: Long?, val presenter: PlayerPresenter) : Runnable {
    override fun run() {
        if (wasQueued) ServerRepository.getServer()?.updateEpisodeState(episode, false)
        val following = next ?: position?.let { QuasiDatabase.getInstance(presenter.context).getScheduledEpisodeDao().getEpisodeAt(episode.channelId, episode.endDate) } ?: return
        AndroidSchedulers.mainThread().scheduleDirect {
            if (next != null && position != null) presenter.playEpisode(following, position, false) else presenter.playScheduledEpisode(following, false)
        }
    }
}
