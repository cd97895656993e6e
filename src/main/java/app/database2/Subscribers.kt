package app.database2

import app.rx.ConsumerLambda

object Subscribers {
    @JvmField
    val ignoreErrors: Function1<Any?, Any?> = MultiCaseLambda(0)

    @JvmStatic
    fun noopConsumer(): v9.c_2<*> {
        if (ignoreErrors === ignoreAny) {
            return x9.a_2.e
        }
        return ConsumerLambda(1)
    }

    @JvmStatic
    fun <T> consumerOf(onNext: Function1<T, Unit>): v9.c_2<T> {
        // The shared ignoreValue instance maps to a fixed consumer; any other function gets a new
        // adapter.
        if (onNext === ignoreValue) {
            return x9.a_2.d as v9.c_2<T>
        }
        return ConsumerFunctionAdapter(onNext) as v9.c_2<T>
    }

    @JvmField
    val ignoreValue: Function1<Any?, Any?> = StubLambda(0)

    @JvmField
    val ignoreAny: Function1<Any?, Any?> = ErrorStubLambda(0)
}
