/*
 * Hosts an ExoPlayer view and implements PlayerContract so that a PlayerPresenter can drive it.
 * The presenter lives in an activity-scoped view model, so it outlives this fragment. onCreate
 * registers it as a lifecycle observer, and onActivityCreated attaches this fragment as its view.
 * setupPlayerGlue binds a leanback glue to the controls fragment found in the activity, and
 * showEpisode writes the episode's title lines into that glue. handleKeyEvent turns remote keys
 * into play, pause, seek or channel changes on the presenter's player.
 */
package prirelor.quasi.tv.ui.player

import adapter.PlayerAdapter
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.WindowManager
import androidx.fragment.app.activityViewModels
import androidx.leanback.app.PlaybackSupportFragment as PlayerControlsFragment
import androidx.leanback.app.PlaybackSupportFragmentGlueHost
import androidx.lifecycle.LifecycleObserver
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import base.BaseFragment
import prirelor.quasi.tv.R
import prirelor.quasi.tv.data.model.Episode
import prirelor.quasi.tv.ui.MainActivity.PlayingInfoHandler
import java.text.DateFormat
import app.controls.KeyAction
import kotlin.math.max
import playback.GlueListener
import playback.PlayerContract
import playback.PlayerGlue
import aldanor.lazyFragmentView

class PlayerFragment : BaseFragment(), PlayerContract {

	override val layoutId = R.layout.fragment_player
	private val playerView: PlayerView by lazyFragmentView(R.id.playerView)

	/**
	 * Stays null until setupPlayerGlue finds the controls fragment, and until then showEpisode
	 * leaves the titles unset.
	 */
	private var playerGlue: PlayerGlue? = null
	var episodeListener: PlayingInfoHandler? = null

	private var presenter: PlayerPresenter? = null

	override fun attachPlayer(player: ExoPlayer?) {
		playerView.player = player
	}

	override fun setupPlayerGlue(player: ExoPlayer?) {
		val leanbackOverlayFragment = activity?.supportFragmentManager
			?.findFragmentById(R.id.playerControlsFragment)
		// If the fragment with this id is missing or of another type, the previous glue is kept
		// unchanged.
		if (leanbackOverlayFragment is PlayerControlsFragment) {
			// The last player's glue leaves its host first, and with it EventBus.
			this.playerGlue?.host = null
			val playerGlue = PlayerGlue(requireContext(), PlayerAdapter(requireContext(), player))
			val hostHelper = PlaybackSupportFragmentGlueHost(leanbackOverlayFragment)
			playerGlue.host = hostHelper
			playerGlue.addPlayerCallback(GlueListener(this))
			playerGlue.isSeekEnabled = true
			// The controls overlay stays on screen instead of fading out.
			playerGlue.isControlsOverlayAutoHideEnabled = false
			this.playerGlue = playerGlue
		}
	}

	override fun showEpisode(episode: Episode) {
		val title = episode.title
		val subTitle = episode.show
		playerGlue?.let { glue ->
			if (!episode.hasMovieId()) {
				glue.title = subTitle
				val timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT)
				val season = episode.seasonNumber
				val number = episode.episodeNumber
				val start = timeFormat.format(episode.startDate)
				val end = timeFormat.format(episode.endDate)
				glue.subtitle = "$title • S$season E$number • $start-$end"
			} else {
				glue.title = title
				glue.subtitle = subTitle
			}
		}
		// The listener is told about the episode even when no glue exists.
		episodeListener?.invoke(episode)
	}

	/**
	 * Returns true when the key was consumed. It returns false when there is no presenter, when a
	 * key has no action here, or when the action is not handled.
	 */
	fun handleKeyEvent(keyCode: Int): Boolean {
		presenter?.run {
			val exoPlayer = player
			if (exoPlayer != null) {
				return when (KeyAction.fromKeyCode(keyCode)) {
					KeyAction.NONE -> {
						// No mapped action, fall back to the raw key codes
						val currentPlayer = player
						if (currentPlayer != null) {
							when (keyCode) {
								// The S key and channel down load with true, as PREV_CHANNEL does,
								// while W and channel up load with false, as NEXT_CHANNEL does.
								KeyEvent.KEYCODE_S, KeyEvent.KEYCODE_CHANNEL_DOWN -> loadLastChannel(true)
								KeyEvent.KEYCODE_W, KeyEvent.KEYCODE_CHANNEL_UP -> loadLastChannel(false)
								KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
									if (currentPlayer.playWhenReady) currentPlayer.pause()
									else currentPlayer.play()
								}
								KeyEvent.KEYCODE_MEDIA_REWIND ->
									currentPlayer.seekTo(max(currentPlayer.currentPosition - 15000, 0L))
								KeyEvent.KEYCODE_MEDIA_FAST_FORWARD ->
									currentPlayer.seekTo(currentPlayer.currentPosition + 15000)
								KeyEvent.KEYCODE_MEDIA_PLAY -> currentPlayer.play()
								KeyEvent.KEYCODE_MEDIA_PAUSE -> currentPlayer.pause()
								else -> return false
							}
						}
						true
					}
					KeyAction.PLAY_PLAYPAUSE -> {
						if (exoPlayer.playWhenReady) exoPlayer.pause()
						else exoPlayer.play()
						true
					}
					KeyAction.PLAY -> {
						exoPlayer.play()
						true
					}
					KeyAction.PAUSE -> {
						exoPlayer.pause()
						true
					}
					KeyAction.SKIP_FORWARDS -> {
						exoPlayer.seekTo(exoPlayer.currentPosition + 15000)
						true
					}
					KeyAction.SKIP_BACKWARDS -> {
						exoPlayer.seekTo(max(exoPlayer.currentPosition - 15000, 0L))
						true
					}
					KeyAction.NEXT_CHANNEL -> {
						loadLastChannel(false)
						true
					}
					KeyAction.PREV_CHANNEL -> {
						loadLastChannel(true)
						true
					}
					else -> {
						false
					}
				}
			}
			// A presenter without a player yet still swallows the key.
			return true
		}
		return false
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		val viewModel = activityViewModels<PlayerPresenter.PlayerPresenterViewModel>()
		// Only the first fragment of the activity creates the presenter, and later instances reuse
		// it. It gets the application context, so it holds no reference to the activity.
		if (viewModel.value.presenter == null) viewModel.value.presenter =
			PlayerPresenter(requireActivity().applicationContext, arguments ?: Bundle())
		presenter = viewModel.value.presenter
		lifecycle.addObserver(presenter as LifecycleObserver)
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		// The view is attached only here, after the fragment's view exists, so that
		// lazyFragmentView can resolve playerView.
		presenter?.attachView(this)
	}

	override fun setResizeMode2(resizeMode: Int){
		playerView.resizeMode = resizeMode
	}

	override fun setKeepScreenOn(b: Boolean) {
		// The flag is set on the activity's window, so it stays in effect for the whole activity
		// until it is cleared here.
		if (b) requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
		else requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
	}
}
