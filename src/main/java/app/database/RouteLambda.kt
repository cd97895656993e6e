/*
 * Holds a target and a kind, and the kind decides how the target and the argument are used. The
 * jobs are listing the work spec ids that name the target as a prerequisite, syncing two settings
 * toggles, passing guide data to a presenter or holding it back, reporting playback progress,
 * calling an IntCallback, and registering an export GET route. Casts are unchecked, so callers
 * must pair each kind with matching types.
 */
package app.database

import app.channel.export.ExportChannelServer
import export.ExportRouteHandler
import prirelor.quasi.tv.ui.guide.GuidePresenter
import prirelor.quasi.tv.ui.player.PlayerPresenter
import io.ktor.client.HttpClient
import io.ktor.server.routing.RegexRoutingKt
import io.ktor.server.routing.Route
import io.ktor.server.routing.RoutingBuilderKt
import app.schedule.model.MediaProgress
import app.media.ServerRepository
import app.settings.ServerSetupKt
import app.settings.SettingsFragment

class RouteLambda(@JvmField val target: Any?, @JvmField val kind: Int) : (Any?) -> Any? {
   override fun invoke(p1: Any?): Any? = when (kind) {
      0 -> run {
         val _connection = p1 as h4.a_2
         // The target string is bound as the prerequisite, and column 0 is read from each row. No
         // matching rows give an empty list.
         val _stmt = _connection.F0("SELECT work_spec_id FROM dependency WHERE prerequisite_id=?")
         try {
            _stmt.K(1, target as String)
            val _result = mutableListOf<String>()
            while (_stmt.C0()) {
               val _item: String
               _item = _stmt.d0(0)
               _result.add(_item)
            }
            _result
         } finally {
            _stmt.close()
         }
      }
      1 -> run {
         val _fragment = target as SettingsFragment
         val newValue = p1 as Boolean?
         val local = _fragment.O(1)
         // Nothing changes unless the local toggle exists and differs from the new value. A null
         // value that differs makes newValue!! throw.
         if (local != null && local.b() != newValue) {
            local.g(if (newValue!!) 1 else 0, 1)
            ServerSetupKt.refreshAction(_fragment, 1)
            val remote = _fragment.O(5)
            // The remote toggle is set to the opposite of the local one, and both actions 1 and 5
            // are refreshed.
            if (remote != null) remote.f(!newValue)
            ServerSetupKt.refreshAction(_fragment, 5)
         }
         Unit
      }
      2 -> HttpClient.b(target as HttpClient, p1 as Throwable)
      3 -> RegexRoutingKt.g(target as (Any?, Any?) -> Any?, p1 as Route)
      4 -> run {
         val _presenter = target as GuidePresenter
         val (scheduleList, dataMap, totalHours) = p1 as Triple<List<*>, Map<*, *>, Int>
         val allSchedules = scheduleList.size
         val _newData = Pair(scheduleList, dataMap)
         // Held updates are kept as pending unless the channel count changed or nothing was shown yet
         if (!(_presenter.updatesPaused || _presenter.updatesDeferred) || allSchedules != _presenter.lastChannelCount || _presenter.lastEpisodeCount == 0) {
            _presenter.applyData(_newData)
         } else {
            // For example, if updates are paused, lastChannelCount is 12, the new list has 12
            // entries and lastEpisodeCount is 5, the data waits here. If the new list has 13
            // entries, it is applied instead.
            _presenter.pendingData = _newData
         }
         // The counts are recorded in both branches, so the next call compares against this
         // delivery even when it was held back.
         _presenter.lastChannelCount = allSchedules
         _presenter.lastEpisodeCount = totalHours
      }
      5 -> run {
         val _presenter = target as PlayerPresenter
         val progress = p1 as MediaProgress
         // With no current repository nothing is sent, but lastProgress still moves on.
         // updateProgress receives both the new and the previous progress.
         val _repository = ServerRepository.current()
         _repository?.updateProgress(progress, _presenter.lastProgress)
         _presenter.lastProgress = progress
      }
      6 -> (target as IntCallback).handle(p1 as Int?)
      else -> run {
         val server = target as ExportChannelServer
         // A GET route is added under the given route, and its handler is built from the export
         // server and null.
         RoutingBuilderKt.get(p1 as Route, ExportRouteHandler(server, null))
         Unit
      }
   }
}
