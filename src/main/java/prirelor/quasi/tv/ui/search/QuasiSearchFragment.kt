/*
 * Shows a Leanback search screen whose presenter is kept in a view-model holder, so the same
 * presenter outlives configuration changes. onCreate fetches or builds that presenter and
 * registers it as lifecycle observer, result provider and click handler. onActivityCreated then
 * attaches the fragment as the presenter's view, which relies on onCreate having run first.
 * onCreateView only restyles the stock search bar with a keyboard icon and a hint.
 */
package prirelor.quasi.tv.ui.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.viewModels
import androidx.leanback.app.SearchSupportFragment
import androidx.leanback.widget.SearchBar
import androidx.leanback.widget.SearchEditText
import androidx.leanback.widget.SpeechOrbView
import androidx.lifecycle.LifecycleObserver
import prirelor.quasi.tv.R
import search.SearchView
import g8.AppUtils.getStringResource as stringOf

class QuasiSearchFragment : SearchSupportFragment(), SearchView {

    /**
     * Null until onCreate copies it from the holder; SearchActivity reads it to pass in the
     * selected channel.
     */
    var presenter: QuasiSearchPresenter? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Safe-call: if no presenter was set, no view is attached.
        presenter?.attachView(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The presenter survives configuration changes inside its view model holder
        val holder by viewModels<QuasiSearchPresenter.PresenterHolder>()
        // Only the first creation builds a presenter; a recreated fragment reuses the held one,
        // with its query relay and selected channel. Missing arguments become an empty Bundle.
        if (holder.presenter == null) {
            holder.presenter = QuasiSearchPresenter(
                requireActivity().applicationContext, arguments
                    ?: Bundle()
            )
        }
        presenter = holder.presenter
        // Ties the presenter to this fragment's lifecycle; the cast throws if the presenter is not
        // a LifecycleObserver.
        lifecycle.addObserver(presenter as LifecycleObserver)
        setSearchResultProvider(presenter)
        setOnItemViewClickedListener { _, item, _, _ ->
            presenter?.onItemClicked(item)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The !! assumes the superclass returns a view; the lookups below walk from the search
        // frame into the search bar to reach the orb and the text field.
        val v = super.onCreateView(inflater, container, savedInstanceState)!!
        val s = v.findViewById<FrameLayout>(R.id.lb_search_frame)
        val searchFrame = s.findViewById<SearchBar>(R.id.lb_search_bar)
        val searchBar = searchFrame.findViewById<SpeechOrbView>(R.id.lb_search_bar_speech_orb)
        val searchText = searchFrame.findViewById<SearchEditText>(R.id.lb_search_text_editor)
        val keyboardIcon = v.resources.getDrawable(
            R.drawable.ic_baseline_keyboard_24,
            v.context.theme
        )
        // The orb keeps its default icon if the drawable does not resolve.
        if (keyboardIcon != null) {
            searchBar.setOrbIcon(keyboardIcon)
        }
        searchText.hint = stringOf(R.string.search)

        return v
    }
}
