// Stand-in for the program-guide library (com.egeniq androidtvprogramguide, shrunk names) that no registry here
// serves: a_2 the guide fragment (ProgramGuideFragment), d_2 its schedule manager (ProgramGuideManager) and
// CyneRenGridView the vertical grid of channel rows (ProgramGuideGridView). Only the members the guide calls; it
// lays out one row per channel given, each with its programmes in the order given.
package com.egeniq.androidtvprogramguide

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.guide.callbacks.CyneRenHost
import app.guide.callbacks.GuideFocusChangeListener
import com.egeniq.androidtvprogramguide.item.CyneRenItemView
import com.egeniq.androidtvprogramguide.row.CyneRenRowGridView
import prirelor.quasi.tv.R
import java.time.ZoneOffset
import java.util.Calendar
import java.util.concurrent.TimeUnit

/** The schedules of the guide: a..b the range that has data, c..d the visible window, f the channels, g their schedules. */
class d_2<T> {
    companion object {
        /** The shortest an entry may be, and the longest gap closed by stretching the entry before it. */
        @JvmField val h = TimeUnit.MINUTES.toMillis(2)
        @JvmField val i = TimeUnit.MINUTES.toMillis(15)
    }

    fun interface Listener { fun F() }

    @JvmField var a = 0L
    @JvmField var b = 0L
    @JvmField var c = 0L
    @JvmField var d = TimeUnit.HOURS.toMillis(2)
    @JvmField val e = ArrayList<Listener>()
    @JvmField val f = ArrayList<h6.a_2>()
    @JvmField val g = HashMap<String, List<h6.b_2<T>>>()

    /** Sets the visible window. */
    fun e(start: Long, end: Long) { c = start; d = end }

    /** The schedule on now on the channel (the first channel when null). */
    fun b(channelId: String?): h6.b_2<T>? {
        val now = Calendar.getInstance().time.time
        return g[channelId ?: f.firstOrNull()?.id]?.find { it.b <= now && now < it.c }
    }

    /** Moves the window to start at the time (kept inside a..b); true when it moved. */
    fun d(time: Long): Boolean {
        val width = d - c
        val start = maxOf(a, minOf(time, b - width))
        if (start == c) return false
        e(start, start + width)
        e.forEach { it.F() }
        return true
    }
}

class CyneRenGridView(context: Context) : RecyclerView(context) {
    companion object { @JvmField val u1 = "CyneRenGridView" }

    /** Told which schedule or channel has the focus. */
    interface b_2 {
        fun r(schedule: h6.b_2<*>?)
        fun v(channel: h6.a_2)
    }

    @JvmField var m1: b_2? = null
    @JvmField var f1: View? = null
    @JvmField var i1: View? = null
    @JvmField var j1: View? = null
    /** Set when the next focus request goes to the schedule last scrolled to (a5.j1_2.b). */
    @JvmField var d1 = false
    private val focusListener = GuideFocusChangeListener(this)

    init { layoutManager = LinearLayoutManager(context) }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnGlobalFocusChangeListener(focusListener)
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnGlobalFocusChangeListener(focusListener)
        super.onDetachedFromWindow()
    }

    /** Keeps the row of the newly focused view in sight. */
    fun t0(focus: View?) {
        val row = focus?.let { findContainingItemView(it) } ?: return
        smoothScrollToPosition(getChildAdapterPosition(row))
    }

    override fun requestFocus(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        if (d1) {
            d1 = false
            val target = a5.j1_2.b
            val item = rows().flatMap { row -> (0 until row.childCount).map { row.getChildAt(it) } }
                .firstOrNull { it is CyneRenItemView && it.schedule == target }
            if (item != null) return item.requestFocus()
        }
        return super.requestFocus(direction, previouslyFocusedRect)
    }

    /** The rows laid out now, top to bottom. */
    fun rows(): List<CyneRenRowGridView> =
        (0 until childCount).mapNotNull { (getChildAt(it) as? ViewGroup)?.getChildAt(1) as? CyneRenRowGridView }
}

abstract class a_2<T> : Fragment(), CyneRenGridView.b_2, CyneRenHost {
    /** Loading, content or error. */
    sealed class a_3 {
        object a_4 : a_3() { val a get() = this }
        class b_2(val message: String? = null) : a_3()
        object c_2 : a_3() { val a get() = this }
    }

    @JvmField val E = d_2<T>()
    private var grid: CyneRenGridView? = null
    private var message: TextView? = null
    var state: a_3 = a_3.c_2
        private set

    /** The time zone the guide shows. */
    abstract fun N(): ZoneOffset
    /** A channel was clicked. */
    abstract fun P(channel: h6.a_2)
    /** A schedule was clicked. */
    abstract fun Q(schedule: h6.b_2<T>)
    /** A schedule (or none) has the focus. */
    abstract fun R(schedule: h6.b_2<T>?)
    /** The guide wants its data. */
    abstract fun S()

    @Suppress("UNCHECKED_CAST")
    override fun r(schedule: h6.b_2<*>?) = R(schedule as h6.b_2<T>?)

    @Suppress("UNCHECKED_CAST")
    override fun setListener(schedule: h6.b_2<*>) = Q(schedule as h6.b_2<T>)

    fun s(): CyneRenGridView? = grid

    fun k(state: a_3) {
        this.state = state
        grid?.visibility = if (state is a_3.a_4) View.VISIBLE else View.GONE
        message?.text = when (state) {
            is a_3.b_2 -> state.message ?: "No programmes"
            is a_3.c_2 -> "Loading"
            else -> ""
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val details = LinearLayout(context)
        details.addView(ImageView(context).apply { id = R.id.cyneren_detail_image }, LinearLayout.LayoutParams(0, 176))
        val texts = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        listOf(R.id.cyneren_detail_title, R.id.cyneren_detail_metadata, R.id.cyneren_detail_description)
            .forEach { textId -> texts.addView(TextView(context).apply { id = textId }) }
        details.addView(texts)
        root.addView(details)
        message = TextView(context).also { root.addView(it) }
        val grid = CyneRenGridView(context).apply { id = R.id.cyneren_grid; m1 = this@a_2; adapter = RowAdapter() }
        root.addView(grid, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        this.grid = grid
        E.e.add(d_2.Listener { grid.adapter?.notifyDataSetChanged() })
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        k(state)
        S()
    }

    override fun onDestroyView() {
        E.e.clear()
        grid = null
        super.onDestroyView()
    }

    /** One row per channel: its name (clickable) and its programmes. */
    private inner class RowAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = E.f.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val row = LinearLayout(parent.context)
            row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            row.addView(TextView(parent.context).apply { id = R.id.cyneren_channel_container; isFocusable = true }, LinearLayout.LayoutParams(240, ViewGroup.LayoutParams.WRAP_CONTENT))
            row.addView(CyneRenRowGridView(parent.context))
            return object : RecyclerView.ViewHolder(row) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val channel = E.f[position]
            val row = holder.itemView as ViewGroup
            (row.getChildAt(0) as TextView).apply { text = channel.name; setOnClickListener { P(channel) } }
            (row.getChildAt(1) as CyneRenRowGridView).bind(channel, E.g[channel.id] ?: emptyList(), this@a_2)
        }
    }
}
