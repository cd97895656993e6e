package app.database2

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

/** Runs [action] when the keyboard's Done key is pressed in a text box. */
class EditorActionAdapter(private val action: Function0<*>) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId != EditorInfo.IME_ACTION_DONE) return false
        action()
        return true
    }
}
