/*
 * Maps each upstream item to an inner observable source and subscribes to the inner sources one at
 * a time, forwarding their items downstream in order. A callable upstream takes a shortcut: its
 * call result is used directly as the inner source, and if that source is callable too, its value
 * is emitted through a ScalarSubscription. Other upstreams get ConcatMapObserver in IMMEDIATE
 * error mode or FlatMapMainObserver in the other modes. Both observers queue items and run a drain
 * loop whose work-in-progress count is their own AtomicInteger value.
 */
package app.rx;

import io.reactivex.functions.Function;

import app.tokens.h0_2;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class FlatMapObservable<T, U> extends SourceBackedObservable<T, U> {
    public final int bufferSize;
    public final ia.c_2 errorMode;
    public final x9.a_2.g_2 scheduler;

    /**
     * Buffer sizes below 8 are raised to 8, so 2 becomes 8 and 16 stays 16. The value sizes the
     * queue a main observer creates when the upstream does not fuse.
     */
    public FlatMapObservable(r9.d_2 upstream, int bufferSize) {
        super(upstream);
        // The field named scheduler is what g passes to both observers as the mapper for each
        // upstream item.
        this.scheduler = x9.a_2.a;
        // With BOUNDARY, g takes the FlatMapMainObserver path with delayErrors false.
        this.errorMode = ia.c_2.BOUNDARY;
        this.bufferSize = Math.max(8, bufferSize);
    }

    @Override
    public final void g(r9.g_2<? super U> observer) {
        w9.d_2 emptyDisposable = w9.d_2.INSTANCE;
        r9.f_2<T> source = this.source;
        boolean isCallable = source instanceof Callable;
        x9.a_2.g_2 mapper = this.scheduler;
        if (isCallable) {
            r9.f_2 mapped = null;
            // A throw from the call is reported only after the observer has received the empty
            // disposable, because the Rx protocol expects a disposable before any terminal signal.
            try {
                Object call = ((Callable) source).call();
                if (call != null) {
                    mapper.getClass();
                    mapped = (r9.f_2) call;
                }
            } catch (Throwable throwable) {
                h0_2.g(throwable);
                observer.a(emptyDisposable);
                observer.onError(throwable);
                return;
            }
            // A null call result means there is no inner source, so the subscription completes
            // empty.
            if (mapped == null) {
                observer.a(emptyDisposable);
                observer.onComplete();
                return;
            }
            // A callable inner source is read now instead of being subscribed to. A null value
            // completes empty; otherwise a ScalarSubscription holding the observer and the value
            // is handed to the observer and then run.
            if (mapped instanceof Callable) {
                Object value;
                try {
                    value = ((Callable) mapped).call();
                } catch (Throwable throwable) {
                    h0_2.g(throwable);
                    observer.a(emptyDisposable);
                    observer.onError(throwable);
                    return;
                }
                if (value == null) {
                    observer.a(emptyDisposable);
                    observer.onComplete();
                    return;
                }
                ScalarSubscription scalarSubscription = new ScalarSubscription(observer, value);
                observer.a(scalarSubscription);
                scalarSubscription.run();
                return;
            }
            // A non-callable inner source is subscribed to by the observer directly.
            mapped.c(observer);
            return;
        }
        ia.c_2 immediate = ia.c_2.IMMEDIATE;
        int bufferSize = this.bufferSize;
        ia.c_2 errorMode = this.errorMode;
        // IMMEDIATE wraps the observer in ka.b_2 before building ConcatMapObserver; the other
        // modes use FlatMapMainObserver, with delayErrors true only for END.
        if (errorMode == immediate) {
            ka.b_2 serializedObserver = new ka.b_2(observer);
            source.c(new ConcatMapObserver(serializedObserver, mapper, bufferSize));
            return;
        }
        source.c(new FlatMapMainObserver(observer, mapper, bufferSize, errorMode == ia.c_2.END));
    }

    /**
     * Concatenating observer for IMMEDIATE mode. Its AtomicInteger value counts drain requests so
     * that only one thread runs the loop at a time; active is true while an inner source is
     * subscribed, done marks upstream termination, and disposed stops the loop.
     */
    public static final class ConcatMapObserver<T, U> extends AtomicInteger implements r9.g_2<T>, t9.b_2 {
        public volatile boolean active;
        public final ka.b_2 downstream;
        public volatile boolean done;
        public volatile boolean disposed;
        public final Function<? super T, ? extends r9.f_2<? extends U>> mapper;
        public final int prefetch;
        public y9.e_2<T> queue;
        public t9.b_2 upstream;
        public int fusionMode;
        public final ConcatInnerObserver<U> inner;

        /**
         * Forwards inner items to the serialized downstream. On completion it clears active and
         * drains to start the next queued item; on error it disposes the parent and reports at
         * once.
         */
        public static final class ConcatInnerObserver<U> extends AtomicReference<t9.b_2> implements r9.g_2<U> {
            public final ka.b_2 downstream;
            public final ConcatMapObserver<?, ?> parent;

            public ConcatInnerObserver(ka.b_2 downstream, ConcatMapObserver parent) {
                this.downstream = downstream;
                this.parent = parent;
            }

            @Override
            public final void a(t9.b_2 disposable) {
                w9.c_2.e(this, disposable);
            }

            @Override
            public final void onComplete() {
                ConcatMapObserver<?, ?> concatMapObserver = this.parent;
                concatMapObserver.active = false;
                concatMapObserver.drain();
            }

            @Override
            public final void onError(Throwable throwable) {
                this.parent.dispose();
                this.downstream.onError(throwable);
            }

            @Override
            public final void onNext(U value) {
                this.downstream.onNext(value);
            }
        }

        /**
         * One inner observer is created here and reused for every inner source, because active
         * lets only one inner source be subscribed at a time.
         */
        public ConcatMapObserver(ka.b_2 downstream, x9.a_2.g_2 mapper, int prefetch) {
            this.downstream = downstream;
            this.mapper = mapper;
            this.prefetch = prefetch;
            this.inner = new ConcatInnerObserver<>(downstream, this);
        }

        @Override
        public final void a(t9.b_2 disposable) {
            if (w9.c_2.i(this.upstream, disposable)) {
                this.upstream = disposable;
                // Queue fusion: the upstream is asked for RxJava fusion mode 3 (any). A reply of 1
                // (synchronous) means all items are already in the fused queue, so done is set and
                // drain runs at once. A reply of 2 (asynchronous) means onNext only signals drain.
                // Any other reply, or a non-fusable upstream, gets a new ea.b_2 queue of prefetch
                // size.
                if (disposable instanceof y9.b_2) {
                    y9.c_2 queueDisposable = (y9.b_2) disposable;
                    int mode = queueDisposable.e(3);
                    if (mode == 1) {
                        this.fusionMode = mode;
                        this.queue = queueDisposable;
                        this.done = true;
                        this.downstream.a(this);
                        drain();
                        return;
                    }
                    if (mode == 2) {
                        this.fusionMode = mode;
                        this.queue = queueDisposable;
                        this.downstream.a(this);
                        return;
                    }
                }
                this.queue = new ea.b_2(this.prefetch);
                this.downstream.a(this);
            }
        }

        /**
         * Only the caller that raises the counter from 0 runs the loop; other callers only
         * increment it. The loop makes one more pass for each increment and stops when
         * decrementAndGet reaches 0. Example: if onNext and an inner onComplete both call drain
         * during a pass, the count goes to 3 and the loop makes three passes.
         */
        public final void drain() {
            if (getAndIncrement() == 0) {
                while (!this.disposed) {
                    // While an inner source is active nothing is polled, so items wait in the
                    // queue until its onComplete clears active.
                    if (!this.active) {
                        boolean done = this.done;
                        Object poll;
                        try {
                            poll = this.queue.poll();
                        } catch (Throwable throwable) {
                            h0_2.g(throwable);
                            dispose();
                            this.queue.clear();
                            this.downstream.onError(throwable);
                            return;
                        }
                        boolean empty = poll == null;
                        // done is read before the poll, so an item offered just before termination
                        // is still polled, and completion needs both done and an empty poll.
                        if (done && empty) {
                            this.disposed = true;
                            this.downstream.onComplete();
                            return;
                        } else if (!empty) {
                            r9.f_2 innerSource;
                            try {
                                Object apply = this.mapper.apply((T) poll);
                                x9.b_2.b(apply, "The mapper returned a null ObservableSource");
                                innerSource = (r9.f_2) apply;
                            } catch (Throwable throwable) {
                                h0_2.g(throwable);
                                dispose();
                                this.queue.clear();
                                this.downstream.onError(throwable);
                                return;
                            }
                            // active is set before subscribing because an inner source can
                            // complete synchronously, and its onComplete clears active and calls
                            // drain again.
                            this.active = true;
                            innerSource.c(this.inner);
                        }
                    }
                    if (decrementAndGet() == 0) {
                        return;
                    }
                }
                // This point is reached only after disposal, and the queued items are dropped.
                this.queue.clear();
            }
        }

        /**
         * The queue is cleared here only if no drain is running; otherwise the running loop clears
         * it when it sees disposed.
         */
        @Override
        public final void dispose() {
            this.disposed = true;
            ConcatInnerObserver<U> concatInnerObserver = this.inner;
            concatInnerObserver.getClass();
            w9.c_2.a(concatInnerObserver);
            this.upstream.dispose();
            if (getAndIncrement() == 0) {
                this.queue.clear();
            }
        }

        @Override
        public final void onComplete() {
            if (this.done) {
                return;
            }
            this.done = true;
            drain();
        }

        /**
         * A terminal signal that arrives after done goes to la.a_2.b instead of the downstream.
         */
        @Override
        public final void onError(Throwable throwable) {
            if (this.done) {
                la.a_2.b(throwable);
                return;
            }
            this.done = true;
            dispose();
            this.downstream.onError(throwable);
        }

        /**
         * In fused mode the upstream's own queue already holds the item, so only drain is
         * signalled.
         */
        @Override
        public final void onNext(T value) {
            if (this.done) {
                return;
            }
            if (this.fusionMode == 0) {
                this.queue.offer(value);
            }
            drain();
        }
    }

    /**
     * Observer for BOUNDARY and END modes. Errors are gathered in the ia.b_2 container.
     * upstreamDone marks upstream termination, and done is true while an inner source is
     * subscribed; it is not a terminal flag.
     */
    public static final class FlatMapMainObserver<T, R> extends AtomicInteger implements r9.g_2<T>, t9.b_2 {
        public volatile boolean cancelled;
        public final boolean delayErrors;
        public volatile boolean done;
        public final r9.g_2<? super R> downstream;
        public final ia.b_2 errors;
        public int fusionMode;
        public final InnerObserver<R> inner;
        public final Function<? super T, ? extends r9.f_2<? extends R>> mapper;
        public final int prefetch;
        public y9.e_2<T> queue;
        public volatile boolean upstreamDone;
        public t9.b_2 upstream;

        public static final class InnerObserver<R> extends AtomicReference<t9.b_2> implements r9.g_2<R> {
            public final r9.g_2<? super R> downstream;
            public final FlatMapMainObserver<?, R> parent;

            public InnerObserver(r9.g_2<? super R> downstream, FlatMapMainObserver<?, R> parent) {
                this.downstream = downstream;
                this.parent = parent;
            }

            @Override
            public final void a(t9.b_2 disposable) {
                w9.c_2.e(this, disposable);
            }

            /**
             * Clearing done lets the next drain pass map the next queued item.
             */
            @Override
            public final void onComplete() {
                FlatMapMainObserver<?, R> flatMapMainObserver = this.parent;
                flatMapMainObserver.done = false;
                flatMapMainObserver.drain();
            }

            /**
             * The error is added through ia.d_2.a, and if that call returns false it goes to
             * la.a_2.b. Without delayErrors the upstream is also disposed, and the next drain pass
             * emits the error. With delayErrors, draining goes on and the error is emitted only
             * once the upstream is done and the queue is empty.
             */
            @Override
            public final void onError(Throwable throwable) {
                FlatMapMainObserver<?, R> flatMapMainObserver = this.parent;
                ia.b_2 errors = flatMapMainObserver.errors;
                errors.getClass();
                if (ia.d_2.a(errors, throwable)) {
                    if (!flatMapMainObserver.delayErrors) {
                        flatMapMainObserver.upstream.dispose();
                    }
                    flatMapMainObserver.done = false;
                    flatMapMainObserver.drain();
                    return;
                }
                la.a_2.b(throwable);
            }

            @Override
            public final void onNext(R value) {
                this.downstream.onNext(value);
            }
        }

        public FlatMapMainObserver(r9.g_2<? super R> downstream, x9.a_2.g_2 mapper, int prefetch, boolean delayErrors) {
            this.downstream = downstream;
            this.mapper = mapper;
            this.prefetch = prefetch;
            this.delayErrors = delayErrors;
            this.errors = new ia.b_2();
            this.inner = new InnerObserver<>(downstream, this);
        }

        @Override
        public final void a(t9.b_2 disposable) {
            if (w9.c_2.i(this.upstream, disposable)) {
                this.upstream = disposable;
                if (disposable instanceof y9.b_2) {
                    y9.c_2 queueDisposable = (y9.b_2) disposable;
                    int mode = queueDisposable.e(3);
                    if (mode == 1) {
                        this.fusionMode = mode;
                        this.queue = queueDisposable;
                        this.upstreamDone = true;
                        this.downstream.a(this);
                        drain();
                        return;
                    }
                    if (mode == 2) {
                        this.fusionMode = mode;
                        this.queue = queueDisposable;
                        this.downstream.a(this);
                        return;
                    }
                }
                this.queue = new ea.b_2(this.prefetch);
                this.downstream.a(this);
            }
        }

        /**
         * Uses the same single-runner counter as ConcatMapObserver's drain. Each pass checks, in
         * order, cancellation, a stored error when delayErrors is false, and then the queue. An
         * empty queue after upstreamDone ends the stream with the collected error if there is one,
         * and with completion otherwise.
         */
        public final void drain() {
            if (getAndIncrement() == 0) {
                r9.g_2<? super R> downstream = this.downstream;
                y9.e_2<T> queue = this.queue;
                ia.b_2 errors = this.errors;
                while (true) {
                    // While an inner source is subscribed, every check in the pass is skipped, so
                    // cancellation, errors and completion are handled only after that inner source
                    // terminates.
                    if (!this.done) {
                        if (this.cancelled) {
                            queue.clear();
                            return;
                        }
                        if (!this.delayErrors && ((Throwable) errors.get()) != null) {
                            queue.clear();
                            this.cancelled = true;
                            errors.getClass();
                            downstream.onError(ia.d_2.b(errors));
                            return;
                        }
                        boolean upstreamDone = this.upstreamDone;
                        Object poll;
                        try {
                            poll = queue.poll();
                        } catch (Throwable throwable) {
                            h0_2.g(throwable);
                            this.cancelled = true;
                            this.upstream.dispose();
                            errors.getClass();
                            ia.d_2.a(errors, throwable);
                            downstream.onError(ia.d_2.b(errors));
                            return;
                        }
                        boolean empty = poll == null;
                        if (upstreamDone && empty) {
                            this.cancelled = true;
                            errors.getClass();
                            Throwable error = ia.d_2.b(errors);
                            if (error != null) {
                                downstream.onError(error);
                                return;
                            }
                            downstream.onComplete();
                            return;
                        }
                        if (!empty) {
                            r9.f_2 innerSource;
                            // A mapper throw or a null result is handled like a failing poll, and
                            // the queue is also cleared.
                            try {
                                Object apply = this.mapper.apply((T) poll);
                                x9.b_2.b(apply, "The mapper returned a null ObservableSource");
                                innerSource = (r9.f_2) apply;
                            } catch (Throwable throwable) {
                                h0_2.g(throwable);
                                this.cancelled = true;
                                this.upstream.dispose();
                                queue.clear();
                                errors.getClass();
                                ia.d_2.a(errors, throwable);
                                downstream.onError(ia.d_2.b(errors));
                                return;
                            }
                            // Callable inner sources are read in place without marking an inner
                            // source active. A throw is stored as an error, a null value is
                            // skipped, and a value is emitted unless the stream is cancelled.
                            // continue starts the next pass without decrementing the drain
                            // counter.
                            if (innerSource instanceof Callable) {
                                Object value;
                                try {
                                    value = ((Callable) innerSource).call();
                                } catch (Throwable throwable) {
                                    h0_2.g(throwable);
                                    errors.getClass();
                                    ia.d_2.a(errors, throwable);
                                    continue;
                                }
                                if (value != null && !this.cancelled) {
                                    downstream.onNext((R) value);
                                }
                                continue;
                            }
                            // done is set before subscribing, so a synchronous inner completion
                            // that clears it is not overwritten.
                            this.done = true;
                            innerSource.c(this.inner);
                        }
                    }
                    if (decrementAndGet() == 0) {
                        return;
                    }
                }
            }
        }

        @Override
        public final void dispose() {
            // Setting cancelled makes a running or later drain pass clear the queue, as long as no
            // inner source is active.
            this.cancelled = true;
            this.upstream.dispose();
            InnerObserver<R> innerObserver = this.inner;
            innerObserver.getClass();
            w9.c_2.a(innerObserver);
        }

        @Override
        public final void onComplete() {
            this.upstreamDone = true;
            drain();
        }

        @Override
        public final void onError(Throwable throwable) {
            ia.b_2 errors = this.errors;
            errors.getClass();
            // An upstream error is stored and treated as upstream termination. Without
            // delayErrors, the next pass that runs while no inner source is active emits it.
            if (ia.d_2.a(errors, throwable)) {
                this.upstreamDone = true;
                drain();
            } else {
                la.a_2.b(throwable);
            }
        }

        @Override
        public final void onNext(T value) {
            // Unlike ConcatMapObserver, onNext has no terminal check; a fused upstream already
            // holds the item, and drain is signalled either way.
            if (this.fusionMode == 0) {
                this.queue.offer(value);
            }
            drain();
        }
    }
}
