package aldanor

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.Fragment as a_2
import app.views.lazyFragmentView as fragmentViewById

/**
 * Unlike the two factories below, a missing view here gives null instead of throwing.
 */
fun lazyFindView(
        activity: a_2, viewId: Int): LazyViewProperty<a_2, View?> =
        LazyViewProperty<a_2, View?>(FixedIdViewFinder<a_2, View>(
                FragmentViewFinder(), viewId))

/**
 * Searches inside the layout. An absent id throws IllegalStateException on the first read, not at
 * creation.
 */
fun lazyRequireConstraintView(
        activity: ConstraintLayout, viewId: Int): LazyViewProperty<ConstraintLayout, View> =
        LazyViewProperty<ConstraintLayout, View>(RequiredViewFinder<ConstraintLayout, View>(
                { layout: ConstraintLayout, id: Int -> layout.findViewById<View>(id) }, viewId))

fun lazyFragmentView(
        fragment: Fragment, viewId: Int): LazyViewProperty<Fragment, View> =
        LazyViewProperty<Fragment, View>(RequiredViewFinder<Fragment, View>(
                FragmentViewFinder(), viewId))

/** The same search inside the layout, as a delegate of the layout's own property, typed by that property. */
fun <V : View> ConstraintLayout.constraintView(viewId: Int): LazyViewProperty<ConstraintLayout, V> =
        LazyViewProperty<ConstraintLayout, V>(RequiredViewFinder<ConstraintLayout, V>(
                { layout: ConstraintLayout, id: Int -> layout.findViewById<V>(id) }, viewId))

/**
 * The fragment's own view with this id, typed by the property that it backs (app.views' lookup), under the names that
 * the player and the guide import.
 */
@JvmName("lazyFragmentViewOf")
fun <V : View> Fragment.lazyFragmentView(viewId: Int): LazyViewProperty<Fragment, V> = fragmentViewById(viewId)

fun <V : View> Fragment.viewById(viewId: Int): LazyViewProperty<Fragment, V> = fragmentViewById(viewId)
