package b9

import prirelor.quasi.tv.ui.player.PlayerPresenter

/** The force-direct-play setting changed: with it on, a failed episode is not retried through the server. */
class v_2(val presenter: PlayerPresenter, val kind: Int) : (Boolean) -> Unit {
    override fun invoke(forceDirectPlay: Boolean) {
        presenter.canTranscode = !forceDirectPlay
    }
}
