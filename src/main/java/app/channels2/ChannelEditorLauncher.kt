/*
 * Opens the schedule dialog for a movie on one channel, but only if the active profile may edit
 * that channel. It is run against a presenter whose channel map ChannelRowBuilder has already
 * filled, and it does nothing when the channel is not in that map or no view is attached.
 */
package app.channels2

import android.os.Bundle

import app.actions.ChannelScheduleDialogFragment
import app.channels.ProfileManager
import app.database2.putChannel
import app.settings2.AppSettings
import prirelor.quasi.tv.data.database.entity.profilePermissions

import prirelor.quasi.tv.data.model.Movie

class ChannelEditorLauncher(
    private val presenter: ChannelsPresenter,
    private val channelId: Long,
    private val movie: Movie
) : Runnable {
    override fun run() {
        val channel = presenter.channelsById[channelId]
        presenter.view?.let { view ->
            if (channel != null) {
                val profileId = AppSettings.activeProfileId
                val profile = if (profileId != null) ProfileManager.db.getProfileDao().getById(profileId) else null
                val permissions = profile?.profilePermissions
                // Editing of all channels is granted when there is no active profile, no stored
                // profile or no permissions, or when the permissions grant admin or channel
                // editing.
                val canAdminAll = profile == null || permissions == null || permissions.isAdmin || permissions.editChannels

                // Sync status is passed as the admin flag, so built-in channels pass only while
                // sync is active.
                if (ChannelsPresenter.canEdit(channel, canAdminAll, AppSettings.isSyncActive(), AppSettings.activeProfileId)) {
                    val channelScheduleDialogFragment = ChannelScheduleDialogFragment()
                    val arguments = Bundle()
                    arguments.putBoolean("isMovie", true)
                    arguments.putBoolean("remove", true)
                    arguments.putString("movieName", movie.name)
                    arguments.putString("movieId", movie.id)
                    arguments.putChannel(channel)
                    channelScheduleDialogFragment.setArguments(arguments)
                    channelScheduleDialogFragment.show(view.getChildFragmentManager(), "ChannelEditorDialogFragment")
                }
            }
        }
    }
}
