/*
 * Forwards each item this RxJava Consumer receives to the target's invoke; a target that is not an
 * ActionDispatcher makes accept throw ClassCastException.
 */
package app.settings;

import io.reactivex.functions.Consumer;

import app.ui.adapters.ActionDispatcher;

public final class ConsumerWrapper implements Consumer {
    public final Object target;

    public ConsumerWrapper(Object target) {
        this.target = target;
    }

    @Override
    public void accept(Object obj) {
        ((ActionDispatcher) target).invoke(obj);
    }
}
