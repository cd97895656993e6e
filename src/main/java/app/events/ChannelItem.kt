/*
 * Plain holder for one channel entry: optional title, channel, score and live flag.
 */
package app.events

class ChannelItem(
    val title: String?,
    val channel: String,
    val score: Float,
    val live: Boolean,
)
