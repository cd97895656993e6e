package app.database2

/**
 * Hands each value to the wrapped function. (The shrinker had also merged a Ktor mapping and a media3 listener event
 * into this class; nothing creates those, and they are gone.)
 */
class ConsumerFunctionAdapter(val wrapped: Any) : io.reactivex.functions.Consumer<Any?> {
    override fun accept(p1: Any?) {
        (wrapped as Function1<Any?, Any?>).invoke(p1)
    }
}
