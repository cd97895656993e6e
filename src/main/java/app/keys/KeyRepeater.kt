package app.keys

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import androidx.leanback.widget.BaseGridView
import com.egeniq.androidtvprogramguide.CyneRenGridView

class KeyRepeater(val view: CyneRenGridView) : BaseGridView.OnKeyInterceptListener {
    val handler = RepeatHandler(Looper.getMainLooper(), this)

    var repeating = false
    var direction = 0
    var interval = 0L

    override fun onInterceptKeyEvent(event: KeyEvent): Boolean {
        // Pending repeats from the previous event are dropped first, so they never pile up.
        handler.removeMessages(MSG_REPEAT)

        if (event.keyCode != KeyEvent.KEYCODE_DPAD_UP && event.keyCode != KeyEvent.KEYCODE_DPAD_DOWN) return false

        // All the delays are relative to the event downTime
        val duration = event.eventTime - event.downTime

        // Start repeating at a specific time
        if (duration < thresholds[0] || event.isCanceled) {
            repeating = false
            return false
        }

        direction = if (event.keyCode == KeyEvent.KEYCODE_DPAD_UP) View.FOCUS_UP else View.FOCUS_DOWN

        // Determine the number of repeats that have happened according to durations list
        var repeat = steps[0]
        // Thresholds must stay ascending. Held over 5000 ms gives 4 moves per repeat, otherwise 1.
        for (i in 1 until thresholds.size) {
            if (thresholds[i] < duration) {
                repeat = steps[i]
            } else {
                break
            }
        }

        if (event.action == KeyEvent.ACTION_DOWN) {
            // Calculate a new interval
            interval = duration / event.repeatCount
            repeating = true
        } else {
            repeating = false
        }

        // Send the appropriate number of key repeats through our custom handler
        for (i in 0 until repeat) {
            // Spreads the extra focus moves evenly inside one interval. Example: 4 repeats over 50
            // ms fire at 0, 10, 20 and 30 ms.
            handler.sendEmptyMessageDelayed(MSG_REPEAT, interval * i / (repeat + 1))
        }
        // Always returns false, even after queueing repeats.
        return false
    }

    /*
     * Custom handler that weakly binds to the KeyRepeater that owns it
     */
    class RepeatHandler(
        l: Looper,
        owner: KeyRepeater
    ) : WeakHandler<KeyRepeater>(l, owner)

    companion object {
        // Programmable thresholds and delays to implement acceleration
        @JvmField
        val thresholds = intArrayOf(2000, 5000)
        @JvmField
        val steps = intArrayOf(1, 4)

        const val MSG_REPEAT = 1000
    }
}
