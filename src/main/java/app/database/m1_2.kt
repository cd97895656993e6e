package app.database

import prirelor.quasi.tv.ui.player.PlayerPresenter

/** The one-second tick's result: playback stalled near the end counts as ended (the tick stops until the next episode). */
class m1_2(val presenter: PlayerPresenter, val kind: Int) : (Boolean) -> Unit {
    override fun invoke(nearEnd: Boolean) {
        if (nearEnd) {
            presenter.tickDisposable?.dispose()
            presenter.onPlaybackStateChanged(4)
        }
    }
}
