// Stand-in for the program-guide library's row of one channel's programmes (ProgramGuideRowGridView): cells
// side by side in the order given, each as wide as its duration (one pixel per 10 seconds).
package com.egeniq.androidtvprogramguide.row

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import app.guide.callbacks.CyneRenHost
import app.guide.callbacks.ScheduleClickListener
import com.egeniq.androidtvprogramguide.item.CyneRenItemView

class CyneRenRowGridView(context: Context) : LinearLayout(context) {
    var channel: h6.a_2? = null

    fun bind(channel: h6.a_2, schedules: List<h6.b_2<*>>, host: CyneRenHost) {
        this.channel = channel
        removeAllViews()
        schedules.forEach { schedule ->
            val item = CyneRenItemView(context, schedule)
            item.setOnClickListener(ScheduleClickListener(host, schedule))
            addView(item, LayoutParams(((schedule.c - schedule.b) / 10_000L).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT))
            if (a5.j1_2.b == schedule) item.post { item.requestFocus() }
        }
    }
}
