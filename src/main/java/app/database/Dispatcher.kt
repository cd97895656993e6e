/*
 * Packs several unrelated callbacks into one function object: the constructor fixes a captured
 * value and a case number, and invoke casts captured and its argument to the types that case uses.
 * Case 0 updates a workspec row, case 1 builds search result rows, and case 2 refreshes an upgrade
 * screen. Case 5 starts episode playback, case 6 prepares profiles with a selection index, and any
 * other case installs Ktor routing.
 */
package app.database

import android.net.Uri
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.room.util.getTotalChangedRows
import androidx.sqlite.SQLiteConnection
import app.channels2.ShowCardPresenter
import app.channel.export.ExportChannelServer
import prirelor.quasi.tv.R
import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.data.database.entity.NEW_PROFILE
import prirelor.quasi.tv.data.database.entity.ProfileEntity
import prirelor.quasi.tv.data.database.entity.profilePermissions
import prirelor.quasi.tv.data.model.Episode
import prirelor.quasi.tv.data.model.Movie
import prirelor.quasi.tv.data.model.Show
import prirelor.quasi.tv.ui.player.PlayerPresenter
import prirelor.quasi.tv.ui.profile.ProfileSelectPresenter
import prirelor.quasi.tv.ui.search.QuasiSearchPresenter
import io.ktor.server.application.Application
import io.ktor.server.routing.routing
import app.media.ServerRepository
import app.channels.ProfileManager
import g8.AppUtils.getStringResource as getString
import app.settings.RoutingLambda
import app.settings.UpgradeFragment
import app.settings.refreshActions
import java.util.Collections

/**
 * Each caseId selects one operation, and `captured` and `p1` are cast to the types that case
 * expects. (The shrinker had also merged two Ktor internals in as cases 3 and 4; nothing creates those, and they are
 * gone.) Any caseId outside 0..6 takes the last branch, so there `captured` must be an
 * ExportChannelServer.
 */
class Dispatcher(private val captured: Any?, private val caseId: Int) : (Any?) -> Any? {
    /**
     * Cases 3 and 4 have no branch of their own, so they also reach the else branch. A captured
     * value or argument of the wrong type throws ClassCastException at its cast.
     */
    override fun invoke(p1: Any?): Any? = when(caseId) {
        0 -> { val workSpecId = captured as String
            val lambdaArg = p1 as SQLiteConnection
            // SQL evaluates the CASE against the row as it was before the update, so stop_reason
            // follows the old state, not the new state 5.
            val workQuery = lambdaArg.prepare("UPDATE workspec SET stop_reason = CASE WHEN state=1 THEN 1 ELSE -256 END, state=5 WHERE id=?")
            try { workQuery.bindText(1, workSpecId)
                workQuery.step()
                // The result is the count of rows changed, so 0 means no workspec had that id.
                getTotalChangedRows(lambdaArg)
            }
            finally { workQuery.close() }
        }
        1 -> { val presenter = captured as QuasiSearchPresenter
            val query = p1 as String
            // Spaces become LIKE wildcards
            val queryString = "%" + query.replace(" ", "%") + "%"
            val tvGroupLabel = getString(R.string.tv)
            val tvHeader = HeaderItem(tvGroupLabel.hashCode().toLong(), tvGroupLabel)
            val tvCardPresenter = ShowCardPresenter()
            val tvAdapter = ArrayObjectAdapter(tvCardPresenter)
            presenter.showDao.searchShows(queryString)
                .forEach { tvAdapter.add(Show(it.id, it.name, it.key, "", it.year, emptyList(), it.thumb)) }
            // Row ids are fixed, 1 for shows and 2 for movies, while header ids come from the
            // label's hashCode.
            val tvRow = ListRow(1L, tvHeader, tvAdapter)
            val movieQueryString = "%" + query.replace(" ", "%") + "%"
            val movieGroupLabel = getString(R.string.movies)
            val movieHeader = HeaderItem(movieGroupLabel.hashCode().toLong(), movieGroupLabel)
            val movieCardPresenter = ShowCardPresenter()
            val movieAdapter = ArrayObjectAdapter(movieCardPresenter)
            ProfileManager.db.getMovieDao().searchMovies(movieQueryString)
                .forEach { movieAdapter.add(Movie(it.id, it.name, it.key, it.contentRating,
                    it.year, emptyList(), it.thumb, 0L, "", true, true, "")) }
            val movieRow = ListRow(2L, movieHeader, movieAdapter)
            // Both rows are returned even when a search finds nothing, leaving that row's adapter
            // empty.
            listOf(tvRow, movieRow)
        }
        2 -> { (captured as UpgradeFragment).refreshActions()
            Unit
        }
        5 -> { val presenter = captured as PlayerPresenter
            val triple = p1 as Triple<*, *, *>
            val episode = triple.first as Episode
            val startPosition = (triple.second as Number).toLong()
            // A true third element streams from the current server; false lets the presenter build
            // the source.
            val mediaSource = if (triple.third as Boolean) {
                val foxPlexUri = (ServerRepository.getServer()?.getEpisodeUri(episode)) ?: Uri.parse("")
                val dataSourceFactory = DefaultHttpDataSource.Factory().apply {
                    setUserAgent("quasi-tv")
                    setAllowCrossProtocolRedirects(true)
                }
                // A Plex server gets a DASH source and any other server type gets HLS. Both use
                // the HTTP factory that sets the user agent and follows cross-protocol redirects.
                if (ServerRepository.resolveServerType() == "plex") {
                    DashMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(foxPlexUri))
                } else {
                    HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(foxPlexUri))
                }
            } else {
                presenter.createMediaSource(episode)
            }
            // With no player, playback is skipped.
            presenter.player?.let {
                // The one source replaces the player's list at index 0, starting from
                // startPosition, so currentWindowIndex is set to match.
                it.setMediaSources(Collections.singletonList<MediaSource>(mediaSource), 0, startPosition)
                it.prepare()
                it.play()
                presenter.currentWindowIndex = 0
            }
            Unit
        }
        6 -> { val presenter = captured as ProfileSelectPresenter
            @Suppress("UNCHECKED_CAST")
            var profileList = p1 as List<ProfileEntity>
            // Admin mode keeps only admin profiles, edit mode appends NEW_PROFILE as the last
            // entry, and any other mode keeps the list unchanged.
            if (presenter.mode == "admin") {
                profileList = profileList.filter { it.profilePermissions.isAdmin }
            } else if (presenter.mode == "edit") {
                profileList = profileList + listOf(NEW_PROFILE)
            }
            // Position of the current profile, or -1
            val selectedIndex = profileList.indexOfFirst { it.id == ProfileManager.getCurrentProfileId() }
            // The index refers to the returned, possibly filtered list, so a non-admin current
            // profile gives -1 in admin mode.
            Pair(profileList, selectedIndex)
        }
        else -> { val server = captured as ExportChannelServer
            (p1 as Application).routing { RoutingLambda(server, 2)(this) }
            Unit
        }
    }
}
