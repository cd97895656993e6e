/*
 * Adds three secondary actions to leanback's transport controls and routes their clicks. The
 * aspect click goes out over EventBus, and the two track clicks read the presenter kept in the
 * activity's ViewModelStore. The glue is registered on EventBus only while attached to a host, so
 * the aspect label is updated only then.
 */
package playback

import adapter.PlayerAdapter
import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.leanback.media.PlaybackGlueHost
import androidx.leanback.widget.Action
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.media.PlaybackTransportControlGlue
import androidx.lifecycle.ViewModelProvider
import app.actions.AudioTrackDialogFragment
import event.AspectRatioChangedEvent
import event.AspectRatioEvent
import g8.AppUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import prirelor.quasi.tv.R
import prirelor.quasi.tv.ui.player.PlayerPresenter

/**
 * The player's transport controls: the track actions pick the audio track or the subtitles (None, then the tracks) in
 * AudioTrackDialogFragment; the aspect action asks the presenter for the next aspect ratio and shows its name.
 */
class PlayerGlue(context: Context, adapter: PlayerAdapter) : PlaybackTransportControlGlue<PlayerAdapter>(context, adapter) {
    /**
     * onActionClicked tells the actions apart by comparing them with these fields.
     */
    val trackAction = Action(1, AppUtils.getStringResource(R.string.audio))
    val subtitleAction = Action(2, AppUtils.getStringResource(R.string.subtitles))
    val aspectAction = Action(3, AppUtils.getStringResource(R.string.aspect_ratio))

    override fun onCreateSecondaryActions(adapter: ArrayObjectAdapter) {
        adapter.add(trackAction)
        adapter.add(subtitleAction)
        adapter.add(aspectAction)
    }

    override fun onAttachedToHost(host: PlaybackGlueHost) {
        super.onAttachedToHost(host)
        // Unregistered before super on detach, so a detached glue receives no events.
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromHost() {
        EventBus.getDefault().unregister(this)
        super.onDetachedFromHost()
    }

    /** The presenter's new aspect ratio: its name becomes the aspect action's second label. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAspectRatioChanged(event: AspectRatioChangedEvent) {
        // Only the aspect action's item is redrawn, found by its index in the secondary adapter;
        // with no controls row nothing is redrawn.
        aspectAction.label2 = event.name
        (controlsRow?.secondaryActionsAdapter as? ArrayObjectAdapter)?.let { it.notifyArrayItemRangeChanged(it.indexOf(aspectAction), 1) }
    }

    override fun onActionClicked(action: Action) {
        if (action == aspectAction) return EventBus.getDefault().post(AspectRatioEvent())
        if (action != trackAction && action != subtitleAction) return super.onActionClicked(action)
        val subtitles = action == subtitleAction
        // The glue's context must be the hosting FragmentActivity, whose ViewModelProvider holds
        // the presenter.
        val activity = context as FragmentActivity
        val presenter = ViewModelProvider(activity)[PlayerPresenter.PlayerPresenterViewModel::class.java].presenter
        // A missing presenter gives an empty list.
        val tracks = (if (subtitles) presenter?.subtitleTracks else presenter?.audioTracks) ?: arrayListOf()
        val names = tracks.map { it.label ?: it.language }
        val selected = tracks.indexOfFirst { it.selected }
        AudioTrackDialogFragment().apply {
            arguments = android.os.Bundle().apply {
                putBoolean("subtitles", subtitles)
                // Subtitles get a leading None entry, so their indices are one past the track
                // list; audio with no tracks sends no list.
                if (subtitles) putStringArrayList("audioItems", ArrayList(listOf(AppUtils.getStringResource(R.string.none)) + names))
                else if (tracks.isNotEmpty()) putStringArrayList("audioItems", ArrayList(names))
                // selected is -1 when none is selected: subtitles then pick 0 (None), and audio is
                // clamped to 0; subtitle track 2 selected gives index 3.
                putInt("selectedIndex", if (subtitles) selected + 1 else selected.coerceAtLeast(0))
            }
        }.show(activity.supportFragmentManager, if (subtitles) "SubtitleTracks" else "AudioTracks")
    }
}
