/*
 * Returns the default view-model creation extras of the search fragment's host activity, and
 * requireActivity throws while the fragment is detached.
 */
package app.ui.adapters

import androidx.lifecycle.viewmodel.CreationExtras
import prirelor.quasi.tv.ui.search.QuasiSearchFragment

class SearchCreationExtrasLambda(val fragment: QuasiSearchFragment) : () -> CreationExtras {
    override fun invoke(): CreationExtras = fragment.requireActivity().defaultViewModelCreationExtras
}
