package app.rx;

/**
 * Abstract base for operators that wrap a single upstream ObservableSource, which subclasses read
 * through source when they are subscribed to.
 */
public abstract class SourceBackedObservable<T, U> extends io.reactivex.Observable<U> {
    public final io.reactivex.ObservableSource<T> source;

    public SourceBackedObservable(io.reactivex.ObservableSource<T> source) {
        this.source = source;
    }
}
