/*
 * Dispatches one invoke call by typeId and casts the stored receiver and the argument to the types
 * each branch needs. Id 0 queues a runnable on the main thread for a settings activity and a
 * guided-step fragment. Id 4 polls a player presenter and returns whether playback has stalled
 * near its end. Any other id registers the playlist-list GET handler on a route.
 */
package app.settings

import androidx.leanback.app.GuidedStepSupportFragment
import app.channel.export.ExportChannelServer
import app.channel.export.PlaylistListJsonHandler
import app.executors.AppExecutors
import prirelor.quasi.tv.ui.player.PlayerPresenter
import prirelor.quasi.tv.ui.settings.SettingsActivity
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.HttpClientPlugin
import io.ktor.http.cio.CIOHeaders
import io.ktor.server.application.ServerConfigBuilder
import io.ktor.server.routing.Route
import io.ktor.server.routing.get

class DispatchingLambda(val receiver: Any?, val typeId: Int): Function1<Any?, Any?> {
  override fun invoke(p1: Any?): Any? = when (typeId) {
    0 -> {
      val activity = receiver as SettingsActivity
      val frag = p1 as GuidedStepSupportFragment
      AppExecutors.mainThread.execute(MultiTaskRunnable(0, activity, frag))
      Unit
    }
    4 -> {
      val presenter = receiver as PlayerPresenter
      // True once playback is near the end and the position has stopped moving
      var nearEnd = false
      val exoPlayer = presenter.player
      if (exoPlayer != null && exoPlayer.playWhenReady) {
        val duration: Long = exoPlayer.duration
        val position: Long = exoPlayer.currentPosition
        // progressPercent is a fraction, not a percentage: position 30000 of duration 60000 gives
        // 0.5.
        presenter.progressPercent = position.toFloat() / duration
        val remaining = duration - position
        // Only the last 5 seconds count: duration 60000 and position 56000 leave 4000 remaining,
        // so the stall counter is updated, while position 50000 leaves it untouched.
        if (remaining < 5000L) {
          if (presenter.lastPollPosition == position) {
            ++presenter.pollCount
          } else {
            presenter.pollCount = 0
            presenter.lastPollPosition = position
          }
          // The position must repeat on two further polls. A new position resets the count to 0,
          // the next two identical polls raise it to 1 and then 2, and only then does the branch
          // return true.
          if (presenter.pollCount >= 2) {
            nearEnd = true
          }
        }
      }
      nearEnd
    }

    else -> {
      val channelServer = receiver as ExportChannelServer
      val route = p1 as Route
      route.get(PlaylistListJsonHandler(channelServer))
      Unit
    }
  }
}
