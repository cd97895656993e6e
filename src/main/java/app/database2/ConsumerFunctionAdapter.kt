package app.database2

/**
 * One wrapper serves three interfaces. Each method casts wrapped to a different type, so only the
 * method matching the wrapped object can be called.
 */
class ConsumerFunctionAdapter(val wrapped: Any) : io.reactivex.functions.Consumer<Any?>, androidx.media3.common.util.ListenerSet.Event<Any?>, io.reactivex.functions.Function<Any?, Any?> {
    override fun accept(p1: Any?) {
        (wrapped as Function1<Any?, Any?>).invoke(p1)
    }

    override fun apply(p1: Any?): Any? {
        return (wrapped as io.ktor.client.b_2).invoke(p1) as Map<*, *>
    }

    override fun invoke(p1: Any?) {
        (p1 as j1.y_2.c_2).Z((wrapped as q1.x0_2).f)
    }
}
