package rx

import io.reactivex.rxjava3.functions.Consumer
import timber.log.Timber

/** RxJava 3 consumers for autodispose2 subscriptions: onNext from a function, and errors logged. */
fun <T : Any> consumerOf(onNext: (T) -> Any?): Consumer<T> = Consumer<T> { onNext(it) }

fun errorConsumer(): Consumer<Throwable> = Consumer { Timber.e(it) }
