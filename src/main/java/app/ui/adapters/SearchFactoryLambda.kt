/*
 * Returns the default view-model factory of the search fragment's host activity.
 */
package app.ui.adapters

import prirelor.quasi.tv.ui.search.QuasiSearchFragment

class SearchFactoryLambda(val fragment: QuasiSearchFragment) : () -> Any {
    override fun invoke(): Any = fragment.requireActivity().defaultViewModelProviderFactory
}
