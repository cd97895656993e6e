package playback

import adapter.PlayerAdapter
import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.leanback.widget.Action
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.media.PlaybackTransportControlGlue
import androidx.lifecycle.ViewModelProvider
import app.actions.AudioTrackDialogFragment
import g8.AppUtils
import prirelor.quasi.tv.R
import prirelor.quasi.tv.ui.player.PlayerPresenter

/** The player's transport controls; its track action picks the audio track (AudioTrackDialogFragment). */
class PlayerGlue(context: Context, adapter: PlayerAdapter) : PlaybackTransportControlGlue<PlayerAdapter>(context, adapter) {
    val trackAction = Action(1, AppUtils.getStringResource(R.string.audio))

    override fun onCreateSecondaryActions(adapter: ArrayObjectAdapter) {
        adapter.add(trackAction)
    }

    override fun onActionClicked(action: Action) {
        if (action != trackAction) return super.onActionClicked(action)
        val activity = context as FragmentActivity
        val tracks = ViewModelProvider(activity)[PlayerPresenter.PlayerPresenterViewModel::class.java].presenter?.audioTracks ?: arrayListOf()
        AudioTrackDialogFragment().apply {
            arguments = android.os.Bundle().apply {
                if (tracks.isNotEmpty()) putStringArrayList("audioItems", ArrayList(tracks.map { it.label ?: it.language }))
                putInt("selectedIndex", tracks.indexOfFirst { it.selected }.coerceAtLeast(0))
            }
        }.show(activity.supportFragmentManager, "AudioTracks")
    }
}
