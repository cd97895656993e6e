/*
 * Records a channel's season and episode position for a show, with showId exposed as schedulableId
 * and lastScheduled serving the Schedulable contract.
 */
package prirelor.quasi.tv.data.database.entity

import database.Schedulable
import java.util.Date

data class ShowStatusEntity(var channelId: Long,
                            var showId: String,
                            var seasonNumber: Long,
                            var episodeNumber: Long,
                            override var lastScheduled: Date) : Schedulable {
    var id: Long = 0
    override val schedulableId: String
        get() = showId
}
