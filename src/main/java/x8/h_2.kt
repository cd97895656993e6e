package x8

import app.media.ServerRepository
import app.schedule.model.MediaProgress
import prirelor.quasi.tv.data.model.Episode
import prirelor.quasi.tv.provider.ChannelUpdater
import prirelor.quasi.tv.ui.player.PlayerPresenter
import report.PlaybackReport

/**
 * Saves where [episode] was left: the server gets the stop report (from the start) when [isStop], else the
 * resume report at the last released position; then the episode is put in Watch Next.
 */
class h_2(val presenter: PlayerPresenter, val resume: PlaybackReport, val stop: PlaybackReport, val isStop: Boolean, val episode: Episode) : Runnable {
    override fun run() {
        val report = if (isStop) stop else resume
        val position = if (isStop) 0L else presenter.resumePosition.coerceAtLeast(0L)
        ServerRepository.getServer()?.replaceSchedule(MediaProgress(episode, report.state, position, episode.duration), null)
        presenter.lastReport = report
        ChannelUpdater.getInstance(presenter.context).updateWatchNext(episode)
    }
}
