package app.rx;

/**
 * Base for operators that read from a single upstream, which is held in source.
 */
public abstract class SourceBackedObservable<T, U> extends r9.d_2<U> {
    public final r9.f_2<T> source;

    public SourceBackedObservable(r9.f_2<T> source) {
        this.source = source;
    }
}
