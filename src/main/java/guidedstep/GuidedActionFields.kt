package guidedstep

import android.graphics.drawable.Drawable
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidedAction

/**
 * A GuidedAction set field by field under the names of the app's leanback build: a id, b icon, c title, d description,
 * f flags (1 checked, 2 multi-line description, 4 has next, 8 info only, 16 enabled, 32 focusable, 64 autorestore),
 * g/h edit title/description, i editing (1 title, 2 description, 3 activator view), j/k input types, l/m edit input
 * types, n check set, o sub-actions. a..d, g, h and o read and write the action itself (so text typed in shows); the
 * others are applied to the action through GuidedAction.Builder.
 */
class GuidedActionFields : GuidedAction() {
    var a: Long get() = id; set(v) { id = v }
    var b: Drawable? get() = icon; set(v) { icon = v }
    var c: CharSequence? get() = title; set(v) { title = v }
    var d: CharSequence? get() = description; set(v) { description = v }
    var f = 0; set(v) { field = v; apply() }
    var g: CharSequence? get() = editTitle; set(v) { editTitle = v }
    var h: CharSequence? get() = editDescription; set(v) { editDescription = v }
    var i = 0; set(v) { field = v; apply() }
    var j = 0; set(v) { field = v; apply() }
    var k = 0; set(v) { field = v; apply() }
    var l = 0; set(v) { field = v; apply() }
    var m = 0; set(v) { field = v; apply() }
    var n = 0; set(v) { field = v; apply() }
    var o: List<GuidedAction>? get() = subActions; set(v) { subActions = v }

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

    /** The app's GuidedAction.Builder: a id, b title, c description; a() check set, b() checked, c() enabled, d() builds. */
    class a_2 {
        var a = 0L
        var b: CharSequence? = null
        var c: CharSequence? = null
        private var checkSet = 0
        private var flags = 112
        fun a(checkSetId: Int) { checkSet = checkSetId }
        fun b(checked: Boolean) { flags = if (checked) flags or 1 else flags and 1.inv() }
        fun c(enabled: Boolean) { flags = if (enabled) flags or 16 else flags and 16.inv() }
        fun d() = GuidedActionFields().also {
            it.a = a; it.c = b; it.d = c; it.j = 524289; it.k = 524289; it.l = 1; it.m = 1; it.n = checkSet; it.f = flags
        }
    }
}

/** isChecked, under the app's name. */
fun GuidedAction.b() = isChecked

/** setEnabled, under the app's name. */
fun GuidedAction.f(enabled: Boolean) { isEnabled = enabled }

/** findActionById, for a step whose actions are all GuidedActionFields. */
fun GuidedStepSupportFragment.O(id: Long) = findActionById(id) as GuidedActionFields?
