package a5

import app.media.ServerRepository
import app.schedule.model.MediaProgress
import prirelor.quasi.tv.ui.player.PlayerPresenter

/** Every 10 seconds: the current episode's [position] is kept and reported to the server as playing. */
class e_2(val presenter: PlayerPresenter, val kind: Int) : (Long) -> Unit {
    override fun invoke(position: Long) {
        presenter.resumePosition = position
        val episode = presenter.currentEpisode ?: return
        ServerRepository.getServer()?.replaceSchedule(MediaProgress(episode, "playing", position, episode.duration), null)
    }
}
