package f9

import prirelor.quasi.tv.ui.player.PlayerPresenter

/** The enabled audio formats changed: the current episode is queued for the server when it is no longer directly playable. */
class d_2(val presenter: PlayerPresenter, val kind: Int) : (String) -> Unit {
    override fun invoke(formats: String) {
        presenter.currentEpisode?.let { if (!presenter.isDirectPlayable(it)) presenter.queuedEpisode = it }
    }
}
