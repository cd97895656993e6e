/*
 * Finds a view by id inside a fragment's root view, giving null before that view exists.
 */
package aldanor

import android.view.View
import androidx.fragment.app.Fragment

class FragmentViewFinder : (Fragment, Int) -> View? {
    override operator fun invoke(fragment: Fragment, viewId: Int): View? {
        return fragment.view?.findViewById(viewId)
    }
}
