/*
 * Adapts Kotlin lambdas to RxJava 2 Consumers, with an error consumer that logs through Timber.
 */
package rx

import io.reactivex.functions.Consumer
import timber.log.Timber

object RxConsumers {
    fun <T> from(onNext: (T) -> Unit): Consumer<T> = Consumer { onNext(it) }

    fun logErrors(): Consumer<Throwable> = Consumer { Timber.e(it) }
}
