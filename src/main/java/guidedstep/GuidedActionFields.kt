package guidedstep

import android.graphics.drawable.Drawable
import androidx.leanback.widget.GuidedAction

/**
 * A GuidedAction set field by field under the names of the app's leanback build: a id, b icon, c title, d description,
 * f flags (1 checked, 2 multi-line description, 4 has next, 8 info only, 16 enabled, 32 focusable, 64 autorestore),
 * g/h edit title/description, i editing (1 title, 2 description, 3 activator view), j/k input types, l/m edit input
 * types, n check set, o sub-actions. Each field set is applied to the action through GuidedAction.Builder.
 */
class GuidedActionFields : GuidedAction() {
    var a = 0L; set(v) { field = v; apply() }
    var b: Drawable? = null; set(v) { field = v; apply() }
    var c: CharSequence? = null; set(v) { field = v; apply() }
    var d: CharSequence? = null; set(v) { field = v; apply() }
    var f = 0; set(v) { field = v; apply() }
    var g: CharSequence? = null; set(v) { field = v; apply() }
    var h: CharSequence? = null; set(v) { field = v; apply() }
    var i = 0; set(v) { field = v; apply() }
    var j = 0; set(v) { field = v; apply() }
    var k = 0; set(v) { field = v; apply() }
    var l = 0; set(v) { field = v; apply() }
    var m = 0; set(v) { field = v; apply() }
    var n = 0; set(v) { field = v; apply() }
    var o: List<GuidedAction>? = null; set(v) { field = v; apply() }

    private fun apply() = object : Builder(null) {
        init {
            id(a).icon(b).title(c).description(d).editTitle(g).editDescription(h).subActions(o)
            inputType(j).descriptionInputType(k).editInputType(l).descriptionEditInputType(m)
            checked(f and 1 != 0).multilineDescription(f and 2 != 0).hasNext(f and 4 != 0).infoOnly(f and 8 != 0)
            enabled(f and 16 != 0).focusable(f and 32 != 0).autoSaveRestoreEnabled(f and 64 != 0).checkSetId(n)
            editable(i == 1).descriptionEditable(i == 2).hasEditableActivatorView(i == 3)
            applyValues(this@GuidedActionFields)
        }
    }
}
