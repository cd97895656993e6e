package prirelor.quasi.tv.ui.guide

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModel
import app.channels.ProfileManager
import app.database.AppDataQuery
import app.media.ServerRepository
import concurrent.BackgroundExecutor
import guideview.ChannelGuideView
import prirelor.quasi.tv.data.model.Episode

/** Loads the program guide: what is scheduled from now on, one row per channel, and a programme's description. */
class GuidePresenter(private val context: Context, private val args: Bundle) : LifecycleObserver {
    /** Keeps the presenter while the fragment is recreated. */
    class GuidePresenterHolder : ViewModel() {
        var presenter: Any? = null
    }

    var view: ChannelGuideView? = null
        private set
    private val main = Handler(Looper.getMainLooper())

    fun attachView(view: ChannelGuideView) {
        this.view = view
    }

    /** Groups the schedule by channel off the main thread (AppDataQuery kind 4) and hands it to the view. */
    @Suppress("UNCHECKED_CAST")
    fun loadGuide(view: ChannelGuideView) {
        BackgroundExecutor.execute {
            val (channels, entries) = AppDataQuery(4).invoke(ProfileManager.scheduleRepository.getSchedule())
                    as Triple<List<h6.a_2>, Map<String, List<h6.b_2<Episode>>>, Int>
            main.post { view.updateChannels(channels, entries) }
        }
    }

    /** Called off the main thread: the server's summary of the programme. */
    fun loadDescription(episode: Episode) {
        val summary = ServerRepository.getServer()?.getEpisodeSchedule(episode)?.summary.orEmpty()
        main.post { view?.showDescription(summary) }
    }
}
