/*
 * Declares what a channel list screen exposes: a child fragment manager for dialogs, its activity,
 * displaying items, refreshing, and a progress value.
 */
package app.channel.tasks

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import prirelor.quasi.tv.ui.channels.ChannelListItem

interface ChannelListHost {
    fun getChildFragmentManager(): FragmentManager
    fun requireActivity(): FragmentActivity
    fun showChannels(channels: List<ChannelListItem>)
    fun refreshChannels()
    fun setProgress(progress: Int)
}
