package app.views

import android.view.View
import aldanor.LazyViewProperty
import androidx.fragment.app.Fragment

/** The fragment's view with this id, typed as the property that it backs; looked up again after each stop. */
fun <V : View> Fragment.lazyFragmentView(viewId: Int): LazyViewProperty<Fragment, V> =
    LazyViewProperty { fragment: Fragment, _ -> fragment.requireView().findViewById<V>(viewId) }
