/*
 * Drives a media3 ExoPlayer for a TV player screen: a player is built when the lifecycle starts,
 * fed episodes through an Rx pipeline, and released with its subscriptions when the lifecycle
 * stops. The presenter is also the player's listener, so player callbacks update the shared state:
 * the current episode, the queued episode, the episode queue and the window index. They also
 * rebuild the audio and subtitle track lists. Timers report playback progress. EventBus events
 * from the UI select tracks, cycle the resize mode or return to the last channel, and are only
 * received between initializePlayer and releasePlayer.
 */
package prirelor.quasi.tv.ui.player

import io.reactivex.functions.Consumer

import io.reactivex.android.schedulers.AndroidSchedulers

import io.reactivex.schedulers.Schedulers

import timber.log.Timber

import app.database.m1_2
import app.database.Dispatcher as o0_2

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle

import androidx.lifecycle.LifecycleOwner as o_2
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.ExoPlayer as d_2

import com.google.common.collect.ImmutableSet as j0_2

import app.settings.DispatchFunction as m0_2
import app.settings.DispatchingLambda

import presenter.BasePresenter
import presenter.PresenterViewModel as PresenterFactory

import androidx.media3.exoplayer.source.ProgressiveMediaSource as f0_2

import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import channel.channelHelper
import app.channels.ProfileManager.getLastChannelKey as lastChannelIdKey

import app.settings2.AppSettings

import event.AspectRatioChangedEvent
import event.AspectRatioEvent
import app.events.ItemClickEvent
import event.GoLiveEvent
import event.PlaybackEndedEvent
import app.events.OffsetEvent
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector as n_2

import prirelor.quasi.tv.R
import prirelor.quasi.tv.data.client.ClientHeaders
import prirelor.quasi.tv.data.database.entity.ChannelEntity
import prirelor.quasi.tv.data.model.Episode
import prirelor.quasi.tv.provider.WatchNextUpdateWorker

import androidx.media3.common.TrackGroup as b0_2
import androidx.media3.common.TrackSelectionOverride as c0_2
import androidx.media3.common.TrackSelectionParameters as d0_2
import androidx.media3.common.Tracks as e0_2
import androidx.media3.common.VideoSize as i0_2
import androidx.media3.common.MediaItem as q_2
import androidx.media3.common.Metadata as t_2
import androidx.media3.common.PlaybackException as w_2
import androidx.media3.common.PlaybackParameters as x_2
import androidx.media3.common.Player as y_2

import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit


import org.greenrobot.eventbus.ThreadMode

import player.PlayerView
import player.TrackInfo

import prefs.SettingsHolder.settings
import report.PlaybackReport

import rx.RxConsumers

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest

import app.media.ServerRepository

import androidx.work.WorkManager
import g8.CodecSupport as FormatSupport
import g8.AppUtils
import io.reactivex.Observable

import x8.g_2

import io.reactivex.disposables.Disposable as f_2

/**
 * Registered as its own Player.Listener in initializePlayer and removed in releasePlayer, so
 * callbacks only arrive while a player exists.
 */
class PlayerPresenter(
    context: Context,
    bundle: Bundle
) : BasePresenter<PlayerView>(context, bundle),
    y_2.Listener {

    class PlayerPresenterViewModel : PresenterFactory<PlayerPresenter>()

    // region State
    var resumePosition: Long = -1
    /**
     * Null between releasePlayer and the next initializePlayer, so every use goes through a
     * null-safe call.
     */
    var player: d_2? = null
    var trackSelector: n_2? = null
    /**
     * Holds the playEpisode pipeline; releasePlayer and playEpisode clear it rather than dispose
     * it, so it stays usable for the next subscription.
     */
    val disposables = io.reactivex.disposables.CompositeDisposable()
    /**
     * Index of the playing item in the player's list, used as the matching index into
     * episodeQueue.
     */
    var currentWindowIndex: Int = 0
    var playbackEnded = false
    /**
     * Episodes lined up for playback; playNextEpisode trims it from the front and the listener
     * callbacks index into it with currentWindowIndex.
     */
    val episodeQueue: MutableList<Episode> = arrayListOf()
    var currentEpisode: Episode? = null
    /**
     * Read and reset by saveWatchNextPosition; only an exact 0 marks the report as a stop.
     */
    var pendingSeekMs: Long? = null
    var lastPollPosition: Long = -1
    /**
     * Ten-second progress subscription, replaced each time startProgressUpdates runs.
     */
    var updateDisposable: f_2? = null
    /**
     * One-second tick subscription, replaced each time startProgressUpdates runs.
     */
    var tickDisposable: f_2? = null
    var lastReport: PlaybackReport? = null

    /**
     * Tears down the player and everything tied to it; initializePlayer must run again before
     * playback resumes.
     */
    fun releasePlayer() {
        disposables.clear()
        player?.let {
            it.removeListener(this)
            it.stop()
            // Position and window index are read after stop() and before release() below, which
            // resets the player's playback info.
            val position = it.currentPosition
            // Keeps an earlier non-zero position when stop reports 0: with resumePosition 5000 and
            // position 0, 5000 is kept; with resumePosition -1, even 0 is stored.
            if (position != 0L || resumePosition < 0) {
                resumePosition = position
            }
            currentWindowIndex = it.currentMediaItemIndex
            it.release()
        }
        player = null

        // Save the watch next position on stop
        currentEpisode?.let { episode ->
            saveWatchNextPosition(episode)
            // Whether an episode was queued is captured before queuedEpisode is cleared, so the
            // background task still receives it.
            val wasQueued = queuedEpisode != null
            queuedEpisode = null
            Schedulers.io().scheduleDirect(x8.i(wasQueued, episode, null, null, this))
        }

        // The release time feeds the 30-minute resume window checked in initializePlayer.
        pausedAt = Date().time
        updateDisposable?.let { it.dispose() }
        tickDisposable?.let { it.dispose() }

        // A failed unregister is only logged, so the rest of the release has already run and is
        // not affected.
        try {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this)
        } catch (e: Throwable) {
            Timber.e(e, "safeRun %s", e.message)
        }
    }

    // endregion

    // region Observables

    fun loadLastChannel(forceRemote: Boolean) {
        // Load the channel that was last watched
        val prefs = settings
        // The key is scoped per group when a group id is set, so each group remembers its own last
        // channel.
        val key: String = if (AppSettings.currentGroupId != null) {
            "player_lastChannelId_${AppSettings.currentGroupId})"
        } else {
            "player_lastChannelId"
        }
        // -1 is the fallback when no channel has been saved under this key.
        val lastId = prefs.getLong(key, -1L)
        Schedulers.io().scheduleDirect(x8.j_2(forceRemote, this, lastId))
    }

    /**
     * Runs the DAO query synchronously on the calling thread and reports whether the saved id
     * still matches a stored channel.
     */
    fun hasLastChannel(): Boolean {
        val helper = channelHelper
        val prefs = settings
        val key: String = if (AppSettings.currentGroupId != null) {
            "player_lastChannelId_${AppSettings.currentGroupId})"
        } else {
            "player_lastChannelId"
        }
        val lastId = prefs.getLong(key, -1L)
        val channelDao = helper.channelDao
        val groupId = AppSettings.currentGroupId

        // With a group set, the lookup is limited to that profile, so a channel saved under
        // another profile does not count.
        return if (groupId == null)
            channelDao.getChannelById(lastId) != null
        else
            channelDao.getChannelByProfileAndId(lastId, groupId) != null
    }

    // endregion

    // region Var/Val

    var pausedAt: Long = 0
    /**
     * Set by setCurrentEpisode for episodes that are not direct-playable or need a seek;
     * playEpisode hands it off before playing anything else.
     */
    var queuedEpisode: Episode? = null
    /**
     * Set by playEpisode; together with the 30-minute window it decides whether initializePlayer
     * resumes the current episode.
     */
    var shouldResume = false
    var canTranscode = false
    /**
     * Refreshed in initializePlayer, so a settings change applies from the next player start.
     */
    var watchNextEnabled = AppSettings.watchNextEnabled

    // endregion

    // region Queued Track Info
    val audioTracks: ArrayList<TrackInfo> = arrayListOf()
    /**
     * Rebuilt on every onTracksChanged; OffsetEvent indexes into this list.
     */
    val subtitleTracks: ArrayList<TrackInfo> = arrayListOf()
    // endregion

    /**
     * Starting or Resuming the player.
     * =============================================================================================
     */

    override fun onResume(owner: o_2) {
        // Before API 24 the player lives from onResume to onPause; from API 24 it lives from
        // onStart to onStop, because multi-window can keep a paused activity visible.
        Timber.d("onResume")
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            initializePlayer(owner)
        }
    }

    override fun onStart(owner: o_2) {
        Timber.d("onStart")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            initializePlayer(owner)
        }
    }

    /**
     * Pausing or Stopping the player.
     * =============================================================================================
     */

    override fun onPause(owner: o_2) {
        Timber.d("onPause")
        // Paired with onResume so that each player built before API 24 is released exactly once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            releasePlayer()
        }
    }

    override fun onStop(owner: o_2) {
        Timber.d("onStop")
        // Paired with onStart so that each player built from API 24 is released exactly once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            releasePlayer()
        }
    }

    /**
     * Builds a fresh track selector and player, attaches them to the view, starts or resumes
     * playback and subscribes to preference changes for this lifecycle.
     */
    fun initializePlayer(owner: o_2) {
        val parametersBuilder = n_2.Parameters.Builder()
        // An empty preferred subtitle language defers to the system captioning settings.
        if (AppSettings.preferredTextLanguage.isNotEmpty()) {
            parametersBuilder.setPreferredTextLanguage(AppSettings.preferredTextLanguage)
        } else {
            parametersBuilder.setPreferredTextLanguageAndRoleFlagsToCaptioningManagerSettings()
        }
        parametersBuilder.setPreferredAudioLanguage(AppSettings.preferredAudioLanguage)
        // The audio MIME type is only set when one is stored; otherwise the selector keeps its
        // default.
        if (AppSettings.preferredAudioMimeType.isNotEmpty()) {
            parametersBuilder.setPreferredAudioMimeType(AppSettings.preferredAudioMimeType)
        }
        val trackSelectorParameters = parametersBuilder.build()

        trackSelector = n_2(context).also { model ->
            model.setParameters(trackSelectorParameters)
        }

        val builder = ExoPlayer.Builder(context)
        val selector = trackSelector!!
        // An ExoPlayer.Builder may be built only once; a new one is made for each player.
        builder.setTrackSelector(selector)
        val newPlayer = builder.build()
        newPlayer.addListener(this)

        // The view receives the player before playback starts.
        view?.setPlayer(newPlayer)
        view?.setControllerPlayer(newPlayer)
        view?.setResizeMode(AppSettings.resizeMode)

        player = newPlayer

        // pausedAt starts at 0, so on the first start timeSince is huge and the resume branch is
        // skipped.
        val timeSince = Date().time - pausedAt
        watchNextEnabled = AppSettings.watchNextEnabled

        // Resumes only within 30 minutes (1,800,000 ms) of the last release: paused 10 minutes ago
        // resumes at resumePosition, paused 31 minutes ago starts fresh. The current episode must
        // also be known and resume must not be disabled.
        if (shouldResume && timeSince <= 30 * 60 * 1000L && !AppSettings.disableResume) {
            currentEpisode?.let { playEpisode(it, resumePosition, false) } ?: startPlayback()
        } else {
            startPlayback()
        }

        startProgressUpdates()

        try {
            org.greenrobot.eventbus.EventBus.getDefault().register(this)
        } catch (e: Throwable) {
            Timber.e(e, "safeRun %s", e.message)
        }

        val playbackChanges = AppSettings.alwaysDirectPlayPreference.asObservable()
        // AutoDispose ends each preference subscription at the lifecycle event opposite to the one
        // that started it, so no subscription outlives this player.
        val playbackScope = AutoDispose.autoDisposable<Boolean>(AndroidLifecycleScopeProvider.from(owner))
        playbackChanges.`as`(playbackScope)
            .subscribe(RxConsumers.from(b9.v_2(this, 3)), RxConsumers.logErrors())
        val audioChanges = AppSettings.enabledAudioFormatsPreference.asObservable()
        val audioScope = AutoDispose.autoDisposable<String>(AndroidLifecycleScopeProvider.from(owner))
        audioChanges.`as`(audioScope)
            .subscribe(RxConsumers.from(f9.d_2(this, 3)), RxConsumers.logErrors())
        val subtitleChanges = AppSettings.subtitleTrackPreference.asObservable()
        val subtitleScope = AutoDispose.autoDisposable<String>(AndroidLifecycleScopeProvider.from(owner))
        // A new non-empty subtitle language is applied to the live player; an empty value leaves
        // the current selection unchanged.
        subtitleChanges.`as`(subtitleScope)
            .subscribe(RxConsumers.from { language: String -> if (language.isNotEmpty()) player?.let { it.trackSelectionParameters = it.trackSelectionParameters.buildUpon().setPreferredTextLanguage(language).build() } }, RxConsumers.logErrors())
        val displayChanges = AppSettings.resizeModePreference.asObservable()
        val displayScope = AutoDispose.autoDisposable<Int>(AndroidLifecycleScopeProvider.from(owner))
        displayChanges.`as`(displayScope)
            .subscribe(RxConsumers.from { mode: Int -> view?.setResizeMode(mode) }, RxConsumers.logErrors())

    }

    /**
     * Media Playing methods
     * =============================================================================================
     */

    fun playEpisode(episode: Episode, position: Long, error: Boolean) {
        // A queued episode is handed over first and playback is deferred
        queuedEpisode?.let {
            // The queued episode is cleared before the handoff, so the next call plays normally
            // instead of looping back here.
            queuedEpisode = null
            Schedulers.io().scheduleDirect(x8.i(true, it, episode, null, this))
            return
        }
        // Marks that there is something to resume if the player is rebuilt.
        shouldResume = true
        Timber.d("playEpisode $episode $position")
        // Cancels any pipeline still running for a previous episode, so it cannot start its media
        // after this one.
        disposables.clear()

        // Compose the playback pipeline
        val source = io.reactivex.Single.just(Triple(episode, position, error))
        // Each step runs on AndroidSchedulers.mainThread(): media3 takes the player's media only on the player's own thread.
        val onMain = source.observeOn(AndroidSchedulers.mainThread())
        // The episode, position and error flag travel as one Triple through both mapping steps.
        val prepared = onMain.map { m0_2(this, 1)(it) }
        val ioScheduler = Schedulers.io()
        val onIo = prepared.observeOn(ioScheduler)
        val loaded = onIo.observeOn(AndroidSchedulers.mainThread()).map { o0_2(this, 5)(it) }
        val result = loaded.observeOn(AndroidSchedulers.mainThread())
        val observer = result.subscribe({}, RxConsumers.logErrors())
        disposables.add(observer)
    }

    /**
     * Computes how far into a scheduled airing the current time falls and plays from there.
     */
    fun playScheduledEpisode(episode: Episode, error: Boolean) {
        val now = Calendar.getInstance().time
        // Example: start 20:00, now 20:10, end 21:00 gives 600,000 ms. An airing not yet started,
        // already over, or ending within 5 seconds starts at 0.
        val updatedPosition = if ((episode.startDate == now || episode.startDate.before(now)) && episode.endDate.after(now) && (episode.endDate.time - now.time) > 5000L) {
            now.time - episode.startDate.time
        } else {
            0L
        }
        playEpisode(episode, updatedPosition, error)
    }

    /**
     * Drops the items up to and including the current window index, then plays whatever is now
     * first.
     */
    fun playNextEpisode() {
        // currentWindowIndex 2 removes three items, so the former fourth item plays; the empty
        // check stops the removal from throwing on a short queue.
        for (i in 0..currentWindowIndex) {
            if (episodeQueue.isNotEmpty()) episodeQueue.removeAt(0)
        }
        // Plays nothing when the queue is used up.
        episodeQueue.firstOrNull()?.let { playScheduledEpisode(it, false) }
    }

    /**
     * Saves the current episode's progress and hands it off before starting over from the saved
     * state.
     */
    fun restartPlayback() {
        currentEpisode?.let {
            saveWatchNextPosition(it)
            val wasQueued = queuedEpisode != null
            queuedEpisode = null
            Schedulers.io().scheduleDirect(x8.i(wasQueued, it, null, null, this))
        }
        startPlayback()
    }

    fun startPlayback() {
        // Clears the pending-resume flag before the start task is scheduled.
        AppSettings.resumePending = false
        Schedulers.io().scheduleDirect(c.k_2(this, 3))
    }

    // endregion

    // region Watch Next Position Sync

    fun saveWatchNextPosition(episode: Episode) {
        if (watchNextEnabled) {
            updateDisposable?.let { it.dispose() }
            val wnId = episode.id
            // Builds a "playing" and a "stopped" report for the same episode id; the background
            // task picks one using isStop.
            val posResume = PlaybackReport(episode, "playing", 1000L, wnId)
            val posStop = PlaybackReport(episode, "stopped", 1000L, wnId)
            // A null pendingSeekMs counts as false; only exactly 0 gives true.
            val isStop = (pendingSeekMs?.let { it == 0L }) ?: false
            pendingSeekMs = null
            Schedulers.single().scheduleDirect(x8.h_2(this, posResume, posStop, isStop, episode))
        }
    }

    /**
     * Starts two timers: a ten-second watch-next update when enabled, and a one-second progress
     * tick that always runs. Any older subscription is disposed first.
     */
    fun startProgressUpdates() {
        val onError = RxConsumers.logErrors()
        if (watchNextEnabled) {
            updateDisposable?.let { it.dispose() }
            val computation = Schedulers.single()
            computation.scheduleDirect(b9.p_2(this, 2))
            // First tick after 1 second and then every 10 seconds; the position is read on the
            // main thread, where ExoPlayer must be accessed, and handled on the single scheduler.
            val ticks = Observable.interval(1L, 10L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
            // With no player the position reads as 0.
            val updates = ticks.map { player?.currentPosition ?: 0L }.observeOn(computation)
            val onUpdate = Consumer(a5.e_2(this, 5)::invoke)
            val subscriber = updates.subscribe(onUpdate, onError)
            updateDisposable = subscriber
        }

        // Start the one-second progress tick
        pollCount = 0
        lastPollPosition = -1
        tickDisposable?.let { it.dispose() }
        val ticks = Observable.interval(1L, 1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
        val progress = ticks.map { DispatchingLambda(this, 4)(it) as Boolean }
        val subscriber = progress.subscribe(RxConsumers.from(m1_2(this, 5)), onError)
        tickDisposable = subscriber
    }

    var pollCount = 0
    var progressPercent = 0f

    /**
     * Switches the tracked episode: the previous episode's position is saved first, then progress
     * tracking restarts for the new one.
     */
    fun setCurrentEpisode(episode: Episode, shouldSeek: Boolean) {
        // Track progress percentage for direct-play-failure transcode decisions
        progressPercent = 0f
        currentEpisode?.let { saveWatchNextPosition(it) }
        currentEpisode = episode

        // Start watch next updates for new media
        startProgressUpdates()

        // Notify the details view
        view?.showEpisode(episode)

        // Queue the episode unless it can be played directly
        val playable = isDirectPlayable(episode)
        // A direct-playable episode that needs no seek is left to the player as it is; any other
        // episode is queued for handoff by playEpisode.
        if (playable && !shouldSeek) {
            return
        }
        queuedEpisode = episode
    }

    // endregion Watch Next Position Sync


    // region Episode Transcode / Direct Play

    fun isDirectPlayable(episode: Episode): Boolean {
        // Audio and video support are both required; if either is missing the result is false.
        if (episode.audioSupported && episode.videoSupported) {
            val forceDirectPlay = AppSettings.forceDirectPlay
            val containerPart = when {
                forceDirectPlay -> true
                // An episode with no listed audio formats takes audioSupported, which is already
                // true here, so it is direct-playable.
                episode.audioFormats.isEmpty() -> episode.audioSupported
                else -> episode.audioFormatSet.any { format ->
                    if (FormatSupport.knownFormats.containsKey(format)) {
                        // Known formats are matched against the comma-separated direct-play list
                        // with empty entries dropped, so "aac,,ac3" becomes {aac, ac3}.
                        AppSettings.directPlayFormats.split(",").filter { it.isNotEmpty() }.toSet().contains(format)
                    } else {
                        // Formats not in knownFormats are checked by the codec support helper
                        // instead.
                        FormatSupport.isAudioFormatSupported(format)
                    }
                }
            }
            if (containerPart) {
                return true
            }
        }
        return false
    }

    /**
     * Builds a progressive source for the episode's stream URL, resolving relative paths against
     * the server.
     */
    fun createMediaSource(episode: Episode): f0_2 {
        // Values starting with "http" (including "https") are used as given; "/stream/7" becomes
        // the server URL followed by "/stream/7".
        val streamUrl = if (episode.url.startsWith("http")) episode.url
        else {
            "${ServerRepository.getServerUrl()}${episode.url}"
        }

        val dataSourceFactory = androidx.media3.datasource.DefaultDataSource.Factory(context)

        // The direct-play header string is added as the query part after a "?".
        val exoplayerDirectPlayUrl = "$streamUrl?${ClientHeaders.exoplayerDirectPlayHeaderString}"
        val mediaItem2 = q_2.fromUri(Uri.parse(exoplayerDirectPlayUrl))

        return f0_2.Factory(dataSourceFactory).createMediaSource(mediaItem2)
    }

    // endregion

    // region Listener Override

    override fun onTrackSelectionParametersChanged(parameters: d0_2) {
    }

    override fun onIsLoadingChanged(isLoading: Boolean) {
    }

    override fun onCues(cueGroup: androidx.media3.common.text.CueGroup) {
    }

    override fun onPlaybackSuppressionReasonChanged(reason: Int) {
    }

    override fun onPositionDiscontinuity(oldPosition: y_2.PositionInfo, newPosition: y_2.PositionInfo, reason: Int) {
        // Without a player the index reads -1; getOrNull then returns null, so only
        // currentWindowIndex changes.
        val newIndex = player?.currentMediaItemIndex ?: -1
        // Only a move to a different item switches the current episode; a seek within the same
        // item is ignored.
        if (currentWindowIndex != newIndex) {
            val episode: Episode? = episodeQueue.getOrNull(newIndex)
            episode?.let { setCurrentEpisode(it, false) }
            currentWindowIndex = newIndex
        }
    }

    /**
     * Rebuilds the audio and subtitle lists from the player's track groups, keeping only tracks
     * the device reports as supported.
     */
    override fun onTracksChanged(tracksInfo: e0_2) {
        audioTracks.clear()
        subtitleTracks.clear()

        val info = tracksInfo.groups.listIterator(0)
        while (info.hasNext()) {
            val trackInfo: e0_2.Group = info.next()
            val trackGroup: b0_2 = trackInfo.mediaTrackGroup
            val trackType = trackGroup.type
            for (i in 0 until trackGroup.length) {
                // 1 and 3 are media3's audio and text track types; all other types are ignored.
                when (trackType) {
                    1 -> if (trackInfo.isTrackSupported(i)) {
                        val format = trackGroup.getFormat(i)
                        audioTracks.add(
                            TrackInfo(
                                trackType,
                                trackInfo.isTrackSelected(i),
                                format.language ?: "",
                                format.label,
                                format.sampleMimeType ?: "",
                                format.channelCount,
                                trackGroup,
                                i
                            )
                        )
                    }
                    3 -> if (trackInfo.isTrackSupported(i)) {
                        val format = trackGroup.getFormat(i)
                        subtitleTracks.add(
                            TrackInfo(
                                trackType,
                                trackInfo.isTrackSelected(i),
                                format.language ?: "",
                                format.label,
                                format.sampleMimeType ?: "",
                                format.channelCount,
                                trackGroup,
                                i
                            )
                        )
                    }
                }
            }
        }
    }

    override fun onPlaybackParametersChanged(mediaSourceInfo: x_2) {
    }

    override fun onAudioSessionIdChanged(isPlaying: Int) {
    }

    override fun onRenderedFirstFrame() {
    }

    override fun onSkipSilenceEnabledChanged(playWhenReady: Boolean) {
    }

    override fun onCues(cues: List<androidx.media3.common.text.Cue>) {
    }

    override fun onAvailableCommandsChanged(parameters: y_2.Commands) {
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, state: Int) {}

    override fun onPlayerErrorChanged(error: w_2?) {
    }

    override fun onVideoSizeChanged(info: i0_2) {
    }

    override fun onPlaylistMetadataChanged(mediaMetadata: androidx.media3.common.MediaMetadata) {
    }

    override fun onMediaItemTransition(timeline: q_2?, manifest: Int) {
    }

    override fun onSurfaceSizeChanged(oldWidth: Int, newWidth: Int) {
    }

    override fun onMetadata(frameSize: t_2) {
    }

    override fun onMediaMetadataChanged(timeline: androidx.media3.common.MediaMetadata) {
    }

    /**
     * Mirrors the player's playing state in the view.
     */
    override fun onIsPlayingChanged(playWhenReady: Boolean) {
        view?.setPlaying(playWhenReady)
    }

    override fun onPlayerError(error: w_2) {
        Timber.e(error)
        // Before 95% progress, a transcode-capable episode is retried with the error flag set.
        // That retry recomputes the live offset through playScheduledEpisode. Otherwise the queue
        // moves on to the next episode.
        if (canTranscode && progressPercent < 0.95f) {
            currentEpisode?.let {
                Timber.w("Playback error at ${progressPercent}%.  Trying to transcode episode")
                playScheduledEpisode(it, true)
            }
        } else {
            Timber.w("Playback error at ${progressPercent}%.  Trying next episode")
            playNextEpisode()
        }
    }

    override fun onRepeatModeChanged(isFull: Int) {
    }

    override fun onShuffleModeEnabledChanged(isPlaying: Boolean) {
    }

    override fun onDeviceVolumeChanged(repeatMode: Int, shuffleMode: Boolean) {
    }

    override fun onPositionDiscontinuity(shuffleState: Int) {
    }

    /**
     * State 4 is Player.STATE_ENDED; the end is announced and the next queued item
     * (currentWindowIndex + 1) is handed off with position 0.
     */
    override fun onPlaybackStateChanged(shouldPlay: Int) {
        if (!playbackEnded && shouldPlay == 4) {
            org.greenrobot.eventbus.EventBus.getDefault().post(PlaybackEndedEvent(true))
            currentEpisode?.let {
                val nextEpisode = episodeQueue.getOrNull(currentWindowIndex + 1)
                val updatedPos: Long? = 0L
                val wasQueued = queuedEpisode != null
                queuedEpisode = null
                Schedulers.io().scheduleDirect(x8.i(wasQueued, it, nextEpisode, updatedPos, this))
            }
            // A further main-thread task runs 10 seconds after the end.
            AndroidSchedulers.mainThread().scheduleDirect(x8.m_2(), 10L, TimeUnit.SECONDS)
        }
    }

    // endregion

    // region Last Channel

    fun saveLastChannel(channelId: Long) {
        // Stores the channel under the profile-aware key returned by the last-channel key helper.
        val editor = settings.edit()
        editor.putLong(lastChannelIdKey(), channelId)
        editor.apply()
        // APPEND_OR_REPLACE chains onto a pending update with the same name, or replaces it if
        // that one failed or was cancelled.
        val policy = ExistingWorkPolicy.APPEND_OR_REPLACE
        // The watch-next update work is only scheduled on API 26 and above.
        if (Build.VERSION.SDK_INT >= 26) {
            val request = OneTimeWorkRequest.Builder(WatchNextUpdateWorker::class.java).build()
            val workManager = WorkManager.getInstance(context)
            workManager.beginUniqueWork("quasitv_watch_next_single_update_work", policy, listOf(request)).enqueue()
        }
    }

    // endregion

    // region Audio/Subtitle Selection

    fun selectTrack(track: TrackInfo) {
        // Pins the chosen track with an override and stores the preference so later selections
        // pick the same track.
        player?.let { activePlayer ->
            val parameters = activePlayer.trackSelectionParameters.buildUpon()
            val overrideTrack = track.index

            // The override holds only this track's index within its group, replacing any earlier
            // choice in that group.
            var updated = parameters.addOverride(
                c0_2(
                    track.group,
                    com.google.common.collect.ImmutableList.of(
                        overrideTrack
                    )
                )
            )
            when (track.type) {
                // Audio choices persist both language and MIME type, so initializePlayer applies
                // them to the next player.
                1 -> {
                    AppSettings.preferredAudioLanguage = track.language
                    AppSettings.preferredAudioMimeType = track.mimeType
                    updated = updated.setPreferredAudioLanguage(track.language)
                        .setPreferredAudioMimeType(track.mimeType)
                }
                3 -> {
                    AppSettings.preferredTextLanguage = track.language
                    // Clearing the disabled track types re-enables subtitles after an OffsetEvent
                    // has switched them off.
                    updated = updated.setPreferredTextLanguage(track.language)
                        .setDisabledTrackTypes(j0_2.of())
                }
            }
            activePlayer.trackSelectionParameters = updated.build()
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(trackEvent: ItemClickEvent) {
        // Indexes into audioTracks; an index outside the list does nothing.
        val track: TrackInfo? = audioTracks.getOrNull(trackEvent.index)
        track?.let { selectTrack(it) }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(trackEvent: OffsetEvent) {
        // Any index outside the subtitle list disables text tracks and clears the stored subtitle
        // language.
        val track: TrackInfo? = subtitleTracks.getOrNull(trackEvent.index)
        if (track != null) {
            selectTrack(track)
        } else {
            AppSettings.preferredTextLanguage = ""
            player?.let { activePlayer ->
                activePlayer.trackSelectionParameters = activePlayer.trackSelectionParameters.buildUpon().setTrackTypeDisabled(3, true).build()
            }
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(playerAction: AspectRatioEvent) {
        // Cycles resize modes 0 → 3 → 4 → 0; any other stored value restarts at 0.
        val nextValue = AppSettings.resizeMode.let {
            when (it) {
                0 -> 3
                3 -> 4
                else -> 0
            }
        }

        AppSettings.resizeMode = nextValue

        view?.setResizeMode(AppSettings.resizeMode)

        // Modes 3 and 4 are labelled fill and zoom; everything else is labelled fit. The label is
        // posted so the UI can show the new mode.
        val aspectRatioName = AppSettings.resizeMode.let {
            when (it) {
                3 -> AppUtils.getStringResource(R.string.fill)
                4 -> AppUtils.getStringResource(R.string.zoom)
                else -> AppUtils.getStringResource(R.string.fit)
            }
        }

        org.greenrobot.eventbus.EventBus.getDefault().post(AspectRatioChangedEvent(aspectRatioName))
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(goLiveEvent: GoLiveEvent) {
        val prefs = settings
        val key: String = if (AppSettings.currentGroupId != null) {
            "player_lastChannelId_${AppSettings.currentGroupId})"
        } else {
            "player_lastChannelId"
        }
        // Uses the same group-scoped key as loadLastChannel, with -1 when nothing is saved.
        val lastId = prefs.getLong(key, -1L)
        Schedulers.io().scheduleDirect(g_2(this, lastId))
    }

    // endregion

    //region Channel Helper

    object ChannelNameComparator : Comparator<ChannelEntity> {
        /**
         * Orders channels by name, ignoring case under the default locale.
         */
        override fun compare(o1: ChannelEntity, o2: ChannelEntity): Int {
            return o1.name.lowercase(Locale.getDefault()).compareTo(
                o2.name.lowercase(Locale.getDefault()))
        }
    }

    /**
     * Orders channels by name, ignoring case under the default locale.
     */
    object ChannelNameOrderComparator : Comparator<ChannelEntity> {
        override fun compare(o1: ChannelEntity, o2: ChannelEntity): Int {
            return o1.name.lowercase(Locale.getDefault()).compareTo(
                o2.name.lowercase(Locale.getDefault()))
        }
    }

    //endregion
}
