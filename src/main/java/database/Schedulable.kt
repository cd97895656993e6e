package database

import java.util.Date

/** A show or movie on a channel, with the time it was last scheduled there. */
interface Schedulable {
    val schedulableId: String
    var lastScheduled: Date
}
