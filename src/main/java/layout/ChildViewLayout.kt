package layout

import android.animation.Animator
import android.view.View
import android.view.ViewGroup

/**
 * A row that lays its children out again on update(): the children that don't fit move from itemGroup into
 * stagingGroup, behind the more button (tasks.ActivityTaskRunnable kind 3 does the layout).
 */
interface ChildViewLayout {
    val root: View
    val itemGroup: ViewGroup?
    val stagingGroup: ViewGroup?
    val trailingView: View?
    val moreButton: View?
    val indicatorView: View?
    val expandAnimator: Animator
    val collapseAnimator: Animator

    fun update()

    companion object {
        /** The width a child takes in the row, its margins included; 0 when it is gone. */
        fun measureWidth(view: View?): Int {
            if (view == null || view.visibility == View.GONE) return 0
            val params = view.layoutParams as? ViewGroup.MarginLayoutParams
            return view.measuredWidth + (params?.leftMargin ?: 0) + (params?.rightMargin ?: 0)
        }
    }
}
