/*
 * Turns one combined emission of channels, shows, movies and the filter value into the rows of the
 * channel editor. The emission comes from the presenter's stream on the io scheduler. It also
 * records each channel in the presenter's map, sets the item count and sort mode, and reports
 * whether the filter changed.
 */
package app.channels2

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.DividerRow
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.Row

import app.channelactions.ChannelAction
import app.channelactions.ChannelActionPresenter
import app.channels.ProfileManager
import g8.AppUtils
import g8.Quad
import app.schedule.model.MediaOrderComparator
import app.settings2.AppSettings
import prirelor.quasi.tv.data.database.entity.profilePermissions

import prirelor.quasi.tv.R
import prirelor.quasi.tv.data.database.entity.ChannelEntity
import prirelor.quasi.tv.data.database.entity.MovieEntity
import prirelor.quasi.tv.data.database.entity.ShowEntity
import prirelor.quasi.tv.data.model.Movie
import prirelor.quasi.tv.data.model.Show

class ChannelRowBuilder(
    private val presenter: ChannelsPresenter,
    private val isAdmin: Boolean
) : (Quad<List<ChannelEntity>, List<ShowEntity>, List<MovieEntity>, Int>) -> Pair<List<Row>, Boolean> {
    /**
     * The returned list always starts with the action row and a divider, followed by one row per
     * channel that passes the filter.
     */
    override fun invoke(p: Quad<List<ChannelEntity>, List<ShowEntity>, List<MovieEntity>, Int>): Pair<List<Row>, Boolean> {
        val (channelEntities, showEntities, movieEntities, sortOrder) = p
        val showsById = showEntities.associateBy { it.id }
        val showsByStudioId = showEntities.groupBy { it.studioId }
        val moviesById = movieEntities.associateBy { it.id }
        val profileId = AppSettings.activeProfileId
        val profile = if (profileId != null) ProfileManager.db.getProfileDao().getById(profileId) else null
        val permissions = profile?.profilePermissions
        // No profile, a missing profile or missing permissions all count as full edit rights, as
        // in ChannelEditorLauncher.
        val canAdminAll = profile == null || permissions == null || permissions.isAdmin || permissions.editChannels
        // Despite its name, this is the active profile id, passed to canEdit to check ownership.
        val canAdd = AppSettings.activeProfileId

        // For example, with a filter of 1 and channels "b" (custom) and "A" (built-in), only "b"
        // yields a row.
        val channelRows = channelEntities.filter {
            when (sortOrder) {
                1 -> it.custom // Only custom channels
                2 -> !it.custom // Only built-in channels
                else -> true
            }
        }.sortedWith(ChannelsPresenter.ChannelNameComparator()).map { channelEntity ->
            val channelName = channelEntity.name
            // This entry is what ChannelEditorLauncher looks up later, so it must be written for
            // every listed channel.
            presenter.channelsById[channelEntity.id] = channelEntity

            val rules = channelEntity.channelRules
            val studioIds = rules.studioIds
            val showIds = rules.showIds
            // Explicit show ids take precedence over studios. Ids with no matching show are
            // dropped. For example, showIds [s1, x] with no show x gives only s1, and studio ids
            // are then ignored.
            val shows = if (showIds.isNotEmpty()) showIds.mapNotNull(showsById::get) else if (studioIds.isNotEmpty()) studioIds.flatMap { showsByStudioId[it].orEmpty() } else emptyList()
            val filmIds = rules.movieIds
            val films = if (filmIds.isNotEmpty()) filmIds.mapNotNull(moviesById::get) else emptyList()

            val header = HeaderItem(channelName)
            val adapter = ArrayObjectAdapter(ShowCardPresenter())

            // Playlist (1) and collection (2) channels show one placeholder card and none of their
            // media.
            when (rules.channelType) {
                1 -> adapter.add(
                    Show("quasi_tv_playlist_id", AppUtils.getStringResource(R.string.playlist), "quasi_tv_playlist_id", "", 0, emptyList(), "")
                )
                2 -> adapter.add(
                    Show("quasi_tv_collection_id", AppUtils.getStringResource(R.string.collection), "quasi_tv_collection_id", "", 0, emptyList(), "")
                )
                else -> {
                    // The "add" card appears only when the profile may edit this channel.
                    if (ChannelsPresenter.canEdit(channelEntity, canAdminAll, isAdmin, canAdd)) {
                        adapter.add(
                            Show("quasi_tv_add_show_id", AppUtils.getStringResource(R.string.add_show_movie), "quasi_tv_add_show_id", "", 0, emptyList(), "")
                        )
                    }

                    // Position of each media id in the channel's custom order
                    val media = (shows + films).sortedWith(MediaOrderComparator(rules.order.withIndex().associateTo(LinkedHashMap()) { it.value to it.index }))
                    for (item in media) {
                        // Media holds only show and movie entities, so anything that is not a
                        // ShowEntity is cast to MovieEntity.
                        if (item is ShowEntity) {
                            adapter.add(Show(item.id, item.name, item.key, "", item.year, emptyList(), item.thumb))
                        } else {
                            val movieEntity = item as MovieEntity
                            adapter.add(Movie(movieEntity.id, movieEntity.name, movieEntity.key, movieEntity.contentRating, movieEntity.year, emptyList(), movieEntity.thumb, 0, "", true, true, ""))
                        }
                    }
                }
            }

            // The channel id becomes the row id.
            ListRow(channelEntity.id, header, adapter)
        }

        presenter.itemCount = channelRows.size
        // This must be compared before sortMode is overwritten on the next line. Because sortMode
        // starts from the stored filter, the first emission with that same filter reports no
        // change.
        val changed = presenter.sortMode != sortOrder
        presenter.sortMode = sortOrder

        val actionHeader = HeaderItem(AppUtils.getStringResource(R.string.actions))
        val actionAdapter = ArrayObjectAdapter(ChannelActionPresenter())
        // The numbers 1 to 6 are the action ids that each card carries.
        actionAdapter.add(ChannelAction(1, AppUtils.getStringResource(R.string.add), R.drawable.ic_baseline_add_circle_outline_24))
        actionAdapter.add(ChannelAction(2, AppUtils.getStringResource(R.string.remove), R.drawable.ic_baseline_remove_circle_outline_24))
        actionAdapter.add(ChannelAction(3, AppUtils.getStringResource(R.string.rename), R.drawable.ic_baseline_edit_24))
        actionAdapter.add(ChannelAction(4, AppUtils.getStringResource(R.string.import_str), R.drawable.ic_baseline_import_export_24))
        actionAdapter.add(ChannelAction(5, AppUtils.getStringResource(R.string.premade), R.drawable.ic_baseline_visibility_off_24))
        actionAdapter.add(ChannelAction(6, AppUtils.getStringResource(R.string.filter), R.drawable.ic_baseline_filter_list_24))
        val actionRow = ListRow(actionHeader, actionAdapter)

        return Pair(listOf(actionRow, DividerRow()) + channelRows, changed)
    }
}
