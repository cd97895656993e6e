/*
 * Returns the host activity's ViewModelStore when invoked, so ViewModels kept there share the
 * activity's store. It throws if the fragment is not attached.
 */
package app.channel.tasks

import androidx.lifecycle.ViewModelStore
import prirelor.quasi.tv.ui.channels.ChannelListFragment

class RequireActivityViewModelStore(private val fragment: ChannelListFragment) :
    () -> ViewModelStore {

    override operator fun invoke(): ViewModelStore {
        val store = fragment.requireActivity().viewModelStore
        return store
    }

}
