/*
 * Passes each received item to the target's invoke; a target that is not a RoutingLambda throws
 * ClassCastException in accept.
 */
package app.settings;

import io.reactivex.functions.Consumer;

public final class ValueConsumer implements Consumer {
    public final Object target;

    public ValueConsumer(Object target) {
        this.target = target;
    }

    @Override
    public void accept(Object obj) {
        ((RoutingLambda) target).invoke(obj);
    }
}
