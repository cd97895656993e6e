/*
 * Defers one of two channel actions into a Runnable, and the constructor used decides which. The
 * presenter-and-Show form looks the channel up in the presenter's channelsById map and opens a
 * ChannelScheduleDialogFragment for the show when a ChannelsView is attached and editing is
 * allowed. The entity-and-server form inserts the channel through the server's channelDao and then
 * records a ProfileChannelRelationEntity. Each constructor sets mode, and run uses mode to cast
 * the Any-typed fields back to the types that constructor took.
 */
package app.channels2

import android.os.Bundle
import app.actions.ChannelScheduleDialogFragment
import app.channel.export.ExportChannelServer
import app.channels.ProfileManager
import app.database2.putChannel
import app.settings2.AppSettings
import prirelor.quasi.tv.data.database.entity.ChannelEntity
import prirelor.quasi.tv.data.database.entity.ProfileChannelRelationEntity
import prirelor.quasi.tv.data.database.entity.ProfileEntity
import prirelor.quasi.tv.data.database.entity.profilePermissions
import prirelor.quasi.tv.data.model.Show

class ChannelRunnable: Runnable{
    /**
     * 0 selects the dialog path and 1 the insert path; run sends any value other than 0 to the
     * insert path.
     */
    val mode:Int
    val channel:Any
    val target:Any
    val channelId:Long
    constructor(channel: ChannelsPresenter, channelId: Long, target: Show){
        mode = 0
        this.channel = channel
        this@ChannelRunnable.channelId=channelId
        this.target = target
    }

    constructor(channel: ChannelEntity, target: ExportChannelServer, channelId: Long){
        mode = 1
        this.channel = channel
        this.target = target
        this@ChannelRunnable.channelId=channelId

    }
    override fun run() {
        when(mode){
            0 -> run0()
            else -> run1()
        }

    }

    private fun run0(){
        channel as ChannelsPresenter
        target as Show
        // Check permissions for editing the channel
        val isEdit = channel.channelsById[channelId]
        // If the id is missing from the map or no view is attached, the run ends without showing
        // anything.
        val isChannelsView = channel.view as ChannelsView?

        if (isEdit != null && isChannelsView != null) {
            isEdit as ChannelEntity
            val profileId = AppSettings.getActiveProfileId()
            val profilePermissions: ProfileEntity? = profileId?.let {
                ProfileManager.db.getProfileDao().getById(
                    it.toLong()
                )
            }

            // Editing is only withheld from a profile whose permissions grant neither flag
            val permissions = profilePermissions?.profilePermissions
            val canEditChannel =
                permissions == null || permissions.isAdmin || permissions.editChannels

            // canEdit weighs the channel, the permission flag, the sync state and the active
            // profile id; when it returns false, no dialog is shown.
            if (ChannelsPresenter.canEdit(
                    isEdit,
                    canEditChannel,
                    AppSettings.isSyncActive(),
                    AppSettings.getActiveProfileId()
                )
            ) {
                val fragment = ChannelScheduleDialogFragment()
                val bundle = Bundle()
                // The dialog gets the show's name and id and the channel, with isMovie set to
                // false and remove set to true.
                bundle.putBoolean("isMovie", false)
                bundle.putBoolean("remove", true)
                bundle.putString("showName", target.name)
                bundle.putString("showId", target.id)
                bundle.putChannel(isEdit)
                fragment.arguments = bundle
                fragment.show(
                    isChannelsView.getChildFragmentManager(),
                    "ChannelEditorDialogFragment"
                )
            }
        }

    }

    private fun run1(){
        channel as ChannelEntity
        target as ExportChannelServer
        // The returned id is written onto the entity first because the relation below reads
        // channel.id; with channelId 7 and a returned 42, the relation is built as (7, 42).
        channel.id = target.channelDao.insert(
            channel
        )
        target.channelGroupDao.insert(
            ProfileChannelRelationEntity(channelId, channel.id)
        )
    }
}
