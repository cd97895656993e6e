/*
 * Turns a callback-style source into an observable. On each subscribe, an emitter wrapping the
 * observer is first handed to the observer as its disposable, and then the source is run with that
 * emitter. If the source throws, the error goes to the observer through tryOnError; if the emitter
 * is already disposed, the error is passed to la.a_2.b instead.
 */
package app.rx;

import app.tokens.h0_2;

import java.util.concurrent.atomic.AtomicReference;

public final class CreateObservable<T> extends r9.d_2<T> {
    public final r9.e_2<T> source;

    public CreateObservable(r9.e_2<T> source) {
        this.source = source;
    }

    @Override
    public final void g(r9.g_2<? super T> observer) {
        EmitterImpl emitterImpl = new EmitterImpl(observer);
        // The observer gets the emitter before the source starts, so a dispose it makes while the
        // source is running is already seen by tryOnError.
        observer.a(emitterImpl);
        try {
            this.source.a(emitterImpl);
        } catch (Throwable throwable) {
            h0_2.g(throwable);
            if (!emitterImpl.tryOnError(throwable)) {
                la.a_2.b(throwable);
            }
        }
    }

    public static final class EmitterImpl<T> extends AtomicReference<t9.b_2> implements t9.b_2 {
        public final r9.g_2<? super T> downstream;

        public EmitterImpl(r9.g_2<? super T> downstream) {
            this.downstream = downstream;
        }

        @Override
        public final void dispose() {
            w9.c_2.a(this);
        }

        /**
         * Returns false without calling the observer when the emitter is already disposed.
         * Otherwise it calls onError and then makes the same w9.c_2.a call that dispose makes,
         * inside finally so it runs even if onError throws.
         */
        public final boolean tryOnError(Throwable throwable) {
            if (((t9.b_2) get()) == w9.c_2.DISPOSED) {
                return false;
            }
            try {
                this.downstream.onError(throwable);
                return true;
            } finally {
                w9.c_2.a(this);
            }
        }

        @Override
        public final String toString() {
            return EmitterImpl.class.getSimpleName() + "{" + super.toString() + "}";
        }
    }
}
