package prirelor.quasi.tv.ui.guide

import prirelor.quasi.tv.data.model.Episode

/** What the guide's host does with a chosen programme (MainActivity plays it) and a chosen channel id (tunes to it). */
typealias EpisodeSelectHandler = (Episode) -> Unit
typealias ChannelSelectHandler = (String) -> Unit
