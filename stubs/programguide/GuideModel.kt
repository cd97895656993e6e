// Stand-in for the program-guide library's model (com.egeniq androidtvprogramguide, shrunk to h6): the channel
// a_2 (ProgramGuideChannel) and the schedule b_2 (ProgramGuideSchedule: a id, b start, c end, d original times,
// e clickable, f title, g programme). Only what the guide calls.
package h6

import android.text.Spanned

interface a_2 {
    val id: String
    val name: Spanned?
}

data class b_2<T>(val a: Long, val b: Long, val c: Long, val d: a_2, val e: Boolean, val f: String?, val g: T?) {
    data class a_2(val a: Long, val b: Long)
}
