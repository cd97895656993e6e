/*
 * Builds the side menu's view in code and ties it to a presenter that outlives the fragment.
 * onCreateView lays out a vertical column: a profile-name label, then one button for each menu
 * choice except help, and each button closes the menu and posts a MainMenuClickEvent.
 * onViewCreated fetches or creates the presenter in a ViewModel, attaches this fragment as its
 * SideMenuView and registers it as a lifecycle observer. onDestroyView stops the presenter and
 * detaches the view. The presenter fills the label through showProfile and clears it through
 * clear.
 */
package prirelor.quasi.tv.ui.menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import app.events.ChoiceOption
import app.events.MainMenuClickEvent
import app.settings.ServerStartTask
import org.greenrobot.eventbus.EventBus
import prirelor.quasi.tv.R
import prirelor.quasi.tv.data.database.entity.ProfileEntity
import sidemenu.SideMenuView

/** The side menu's screen: the current profile over a column of buttons (guide, editor, settings, profiles, exit). */
class SideMenuFragment : Fragment(), SideMenuView {
    private lateinit var presenter: SideMenuPresenter
    private var profileName: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val menu = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL; layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT); setBackgroundColor(0xE0000000.toInt()) }
        profileName = TextView(requireContext()).also { menu.addView(it) }
        // The label array is indexed by each option's value, so it needs an entry at the value of
        // every option that gets a button.
        val labels = resources.getStringArray(R.array.main_menu_items)
        // Each button posts the same event as the main-menu dialog; help has no screen, so it has no button.
        for (option in ChoiceOption.values().filter { it != ChoiceOption.HELP }) menu.addView(Button(requireContext()).apply {
            text = labels[option.value]
            // Every choice pops the back stack before the event is posted.
            setOnClickListener { parentFragmentManager.popBackStack(); EventBus.getDefault().post(MainMenuClickEvent(option)) }
        })
        return menu
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val viewModel by viewModels<SideMenuPresenter.SideMenuPresenterViewModel>()
        // The presenter is made only when the ViewModel has none. It gets the application context,
        // which outlives the fragment, and missing arguments become an empty Bundle.
        if (viewModel.presenter == null) viewModel.presenter = SideMenuPresenter(requireContext().applicationContext, arguments ?: Bundle())
        presenter = viewModel.presenter!!
        presenter.attachView(this)
        viewLifecycleOwner.lifecycle.addObserver(presenter)
        // Posted to the view's queue, so it runs on the main thread after this method returns.
        view.post(ServerStartTask(this, 2))
    }

    override fun onDestroyView() {
        presenter.onDestroy()
        presenter.detachView()
        // With the label dropped, a showProfile or clear that arrives after the view is gone does
        // nothing.
        profileName = null
        super.onDestroyView()
    }

    override fun showProfile(profile: ProfileEntity) {
        profileName?.text = profile.name
    }

    override fun clear() {
        profileName?.text = null
    }

    /** Moves the focus to the first button that is shown. */
    fun focusFirstVisibleButton() {
        firstVisibleButton(view)?.requestFocus()
    }

    /**
     * Searches depth first in child order. A view that is not visible hides its whole subtree, and
     * a leaf that is not a button gives null.
     */
    private fun firstVisibleButton(view: View?): Button? = when {
        view == null || view.visibility != View.VISIBLE -> null
        view is Button -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { firstVisibleButton(view.getChildAt(it)) }
        else -> null
    }
}
