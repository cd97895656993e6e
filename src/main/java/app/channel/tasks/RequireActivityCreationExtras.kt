/*
 * Supplies the host activity's default ViewModel creation extras each time it is invoked.
 * requireActivity throws IllegalStateException if the fragment is not attached at that moment.
 */
package app.channel.tasks

import androidx.lifecycle.viewmodel.CreationExtras
import prirelor.quasi.tv.ui.channels.ChannelListFragment

class RequireActivityCreationExtras(private val fragment: ChannelListFragment) :
    () -> CreationExtras {

    override operator fun invoke(): CreationExtras {
        val extras = fragment.requireActivity().defaultViewModelCreationExtras
        return extras
    }

}
