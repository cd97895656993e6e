package app.settings;

/**
 * Forwards each accepted value to the wrapped RoutingLambda; target must be one.
 */
public final class ValueConsumer implements v9.c_2 {
    public final Object target;

    public ValueConsumer(Object target) {
        this.target = target;
    }

    @Override
    public void accept(Object obj) {
        ((RoutingLambda) target).invoke(obj);
    }
}
