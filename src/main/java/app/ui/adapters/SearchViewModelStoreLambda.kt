/*
 * Returns the view-model store of the search fragment's activity, so view models obtained through
 * it live in the activity's scope.
 */
package app.ui.adapters

import androidx.lifecycle.ViewModelStore
import prirelor.quasi.tv.ui.search.QuasiSearchFragment

class SearchViewModelStoreLambda(
    val fragment: QuasiSearchFragment,
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
