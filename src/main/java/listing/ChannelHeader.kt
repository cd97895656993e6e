package listing

import android.text.Spanned

/** A channel as the guide lists it: its id and name (AppDataQuery kind 4). */
class ChannelHeader(override val id: String, override val name: Spanned?) : h6.a_2
