package app.channelactions

/** One card of the channel editor's action row: id 1 add, 2 remove, 3 rename, 4 import, 5 premade, 6 filter. */
data class ChannelAction(val id: Int, val title: String, val iconRes: Int)
