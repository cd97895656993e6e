package x8

import io.reactivex.android.schedulers.AndroidSchedulers
import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.ui.player.PlayerPresenter
import java.util.Date

/** Goes live on channel [channelId]: what is scheduled on it now is played from its scheduled point. */
class g_2(val presenter: PlayerPresenter, val channelId: Long) : Runnable {
    override fun run() {
        val episode = QuasiDatabase.getInstance(presenter.context).getScheduledEpisodeDao().getEpisodeAt(channelId, Date()) ?: return
        presenter.saveLastChannel(channelId)
        AndroidSchedulers.mainThread().scheduleDirect { presenter.playScheduledEpisode(episode, false) }
    }
}
