package search

import androidx.fragment.app.FragmentManager

/** The search screen as its presenter (QuasiSearchPresenter) sees it: dialogs open in its child fragment manager. */
interface SearchView {
    fun getChildFragmentManager(): FragmentManager
}
