package util

/** Callbacks that take one value (app.media.MiscUtils is one). */
interface Callbacks {
    fun interface Handler {
        fun invoke(param1: Any)
    }
}
