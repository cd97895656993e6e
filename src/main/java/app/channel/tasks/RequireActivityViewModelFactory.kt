/*
 * Supplies the host activity's default ViewModel factory when invoked. Like the other suppliers,
 * it throws if the fragment is not attached to an activity.
 */
package app.channel.tasks

import androidx.lifecycle.ViewModelProvider
import prirelor.quasi.tv.ui.channels.ChannelListFragment

class RequireActivityViewModelFactory(private val fragment: ChannelListFragment) :
    () -> ViewModelProvider.Factory {

    override operator fun invoke(): ViewModelProvider.Factory {
        val factory = fragment.requireActivity().defaultViewModelProviderFactory
        return factory
    }

}
