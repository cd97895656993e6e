/*
 * Lazily supplies the view-model store of the fragment's hosting activity, so view models live at
 * activity scope.
 */
package app.profile2

import androidx.lifecycle.ViewModelStore
import prirelor.quasi.tv.ui.profile.ProfileSelectFragment

class ViewModelStoreProvider(val fragment: ProfileSelectFragment) :
    Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
