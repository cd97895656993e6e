package b9

import prirelor.quasi.tv.provider.ChannelUpdater
import prirelor.quasi.tv.ui.player.PlayerPresenter

/** A new episode goes into Watch Next as soon as its progress updates start. */
class p_2(val presenter: PlayerPresenter, val kind: Int) : Runnable {
    override fun run() {
        presenter.currentEpisode?.let { ChannelUpdater.getInstance(presenter.context).updateWatchNext(it) }
    }
}
