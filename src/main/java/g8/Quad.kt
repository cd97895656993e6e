package g8

/** Four values as one; ChannelsPresenter's combineLatest packs its four latest values into it. */
data class Quad<out A, out B, out C, out D>(val first: A, val second: B, val third: C, val fourth: D)
