/*
 * Builds RxJava Consumer objects from Kotlin function values and keeps shared function instances
 * that stand for default callbacks. consumerOf and errorConsumer compare the passed function by
 * identity with those instances. On a match they return one of RxJava's ready-made consumers;
 * otherwise they wrap the function in ConsumerFunctionAdapter.
 */
package app.database2

import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions

object Subscribers {
    /**
     * The default error handler is the logging case of MultiCaseLambda.
     */
    @JvmField
    val ignoreErrors: Function1<Any?, Any?> = MultiCaseLambda(0)

    @JvmStatic
    fun errorConsumer(): Consumer<Throwable> {
        // This is an identity check: ignoreErrors is a MultiCaseLambda and ignoreAny a StubLambda,
        // so as initialized here they never match and the logging adapter is returned.
        if (ignoreErrors === ignoreAny) {
            return Functions.ON_ERROR_MISSING
        }
        return ConsumerFunctionAdapter(ignoreErrors) as Consumer<Throwable>
    }

    @JvmStatic
    fun <T> consumerOf(onNext: Function1<T, Any?>): Consumer<T> {
        // Only the exact ignoreValue instance maps to the empty consumer; any other no-op function
        // is still wrapped.
        if (onNext === ignoreValue) {
            return Functions.emptyConsumer()
        }
        return ConsumerFunctionAdapter(onNext) as Consumer<T>
    }

    @JvmField
    val ignoreValue: Function1<Any?, Any?> = StubLambda(0)

    @JvmField
    val ignoreAny: Function1<Any?, Any?> = ErrorStubLambda(0)
}

/** RxKotlin's onNext stub: does nothing. */
class StubLambda(val kind: Int) : (Any?) -> Any? { override fun invoke(p1: Any?) = Unit }

/** RxKotlin's onError stub: another instance of the do-nothing stub. */
typealias ErrorStubLambda = StubLambda
