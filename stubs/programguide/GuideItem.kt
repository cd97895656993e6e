// Stand-in for the program-guide library's programme cell (ProgramGuideItemView): a focusable text cell for one schedule.
package com.egeniq.androidtvprogramguide.item

import android.content.Context
import android.widget.TextView

class CyneRenItemView(context: Context, val schedule: h6.b_2<*>) : TextView(context) {
    init {
        text = schedule.f ?: ""
        isFocusable = true
        isClickable = true
    }
}
