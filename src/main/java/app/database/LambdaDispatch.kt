/*
 * Holds a payload and a kind, and on each call the kind picks what is done with the payload and
 * the argument. The jobs are deleting WorkProgress rows for one work spec id, forwarding to Ktor
 * helpers, handing a channel list to the channels view, or adding media items to a player. Both
 * values are cast without checks, so each kind depends on the caller passing matching types.
 */
package app.database

import app.channels2.ChannelsPresenter
import app.channels2.ChannelsView
import prirelor.quasi.tv.ui.player.PlayerPresenter
import io.ktor.server.routing.Route
import io.ktor.server.routing.RoutingBuilderKt
import io.ktor.utils.io.ByteChannel
import io.ktor.utils.io.ByteReadChannelOperationsKt

class LambdaDispatch(@JvmField val payload: Any?, @JvmField val kind: Int) : (Any?) -> Any? {
   override fun invoke(p1: Any?): Any? = when (kind) {
      0 -> run {
         val _connection = p1 as h4.a_2
         val _stmt = _connection.F0("DELETE from WorkProgress where work_spec_id=?")
         try {
            // The payload string is bound as the only parameter, and the statement is closed in
            // finally even if running it throws.
            _stmt.K(1, payload as String)
            _stmt.C0()
         } finally {
            _stmt.close()
         }
         Unit
      }
      1 -> RoutingBuilderKt.n(payload as (Any?, Any?) -> Any?, p1 as Route)
      2 -> ByteReadChannelOperationsKt.a(payload as ByteChannel, p1 as Throwable)
      3 -> run {
         val _channelsPresenter = payload as ChannelsPresenter
         // The argument is a pair of items and a reset flag. When the presenter has no view, the
         // safe call skips submitItems and nothing is shown.
         val (channels, resetList) = p1 as Pair<List<*>, Boolean>
         (_channelsPresenter.view as ChannelsView?)?.submitItems(channels, resetList)
         Unit
      }
      4 -> run {
         val _mediaItems = p1 as List<c2.r_2>
         val _playerView = payload as PlayerPresenter
         // An empty item list or a missing player leaves the playlist untouched.
         if (_mediaItems.size > 0) {
            val _songPlayer = _playerView.player
            if (_songPlayer != null) {
               // Appends the sources at the end of the player's playlist
               _songPlayer.D0()
               val _mediaSources = _songPlayer.p
               val _playlistSize = _mediaSources.size
               _songPlayer.D0()
               a7.h_2.f(_playlistSize >= 0)
               // The minimum of a size with itself is that same size, so new items always go at
               // the current end. For example, with 3 sources already present, two items land at
               // indexes 3 and 4.
               val _newPlayerIndexInRemoved = minOf(_playlistSize, _mediaSources.size)
               val _wasPlaying = _songPlayer.n0.a.p()
               if (_wasPlaying) {
                  val _isStartOfPlaylist = _songPlayer.o0 == -1
                  _songPlayer.D0()
                  _songPlayer.v0(_mediaItems, -1, androidx.media3.common.C.TIME_UNSET, _isStartOfPlaylist)
               } else {
                  val _previousState = _songPlayer.n0
                  val _timeline = _previousState.a
                  // In this branch each item is wrapped and inserted into the source list right
                  // after the existing ones. P is then updated with the insertion index and the
                  // number of items added.
                  _songPlayer.I++
                  val _mediaSourceList = ArrayList<androidx.media3.exoplayer.i.c_2>()
                  for (_i in 0 until _mediaItems.size) {
                     val _mediaItem = _mediaItems[_i]
                     val _media = androidx.media3.exoplayer.i.c_2(_mediaItem, _songPlayer.q)
                     _mediaSourceList.add(_media)
                     _mediaSources.add(_i + _newPlayerIndexInRemoved, androidx.media3.exoplayer.d_2.d_3(_media.b, _media.a))
                  }
                  _songPlayer.P = _songPlayer.P.f(_newPlayerIndexInRemoved, _mediaSourceList.size)
                  val _commands_2 = q1.a1_2(_mediaSources, _songPlayer.P)
                  val _oldTimeline = _songPlayer.q0(_previousState, _commands_2, _songPlayer.n0(_timeline, _commands_2, _songPlayer.l0(_previousState), _songPlayer.j0(_previousState)))
                  _songPlayer.l.o.c(androidx.media3.exoplayer.e_2.b_2(_mediaSourceList, _songPlayer.P, -1, androidx.media3.common.C.TIME_UNSET), 18, _newPlayerIndexInRemoved, 0).b()
                  _songPlayer.B0(_oldTimeline, 0, false, 5, androidx.media3.common.C.TIME_UNSET, -1, false)
               }
            }
         }
         Unit
      }
      else -> xd.s_2.Y(payload as CharSequence, p1 as lb.f_2)
   }
}
