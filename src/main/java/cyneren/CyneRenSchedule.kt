/*
 * Holds one scheduled slot for a generic program together with its time window, and can tell
 * whether that window covers the current time.
 */
package cyneren

import java.util.Calendar

data class CyneRenSchedule<T>(
    val id: Long,
    val startsAtMillis: Long,
    val endsAtMillis: Long,
    val originalTimes: OriginalTimes,
    val isClickable: Boolean,
    val displayTitle: String?,
    val program: T?
) {
    /**
     * The difference is narrowed to Int milliseconds, so it wraps for slots longer than about 24.8
     * days (2,147,483,647 ms).
     */
    val durationMillis: Int = (endsAtMillis - startsAtMillis).toInt()
    val hasNoProgram: Boolean = program == null

    /**
     * Both ends are inclusive: a slot from 1000 to 2000 is on air at 1000 and at 2000.
     */
    fun isOnAir(): Boolean {
        val currentTimeMillis = Calendar.getInstance().time.time
        return currentTimeMillis <= endsAtMillis && startsAtMillis <= currentTimeMillis
    }

    data class OriginalTimes(val startsAtMillis: Long, val endsAtMillis: Long)
}
