package prirelor.quasi.tv.ui.menu

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment

/** The side menu's screen: a column of buttons (guide, editor, settings, profiles, exit). */
class SideMenuFragment : Fragment() {

    /** Moves the focus to the first button that is shown. */
    fun focusFirstVisibleButton() {
        firstVisibleButton(view)?.requestFocus()
    }

    private fun firstVisibleButton(view: View?): Button? = when {
        view == null || view.visibility != View.VISIBLE -> null
        view is Button -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { firstVisibleButton(view.getChildAt(it)) }
        else -> null
    }
}
