/*
 * Holds one value and, when invoked on a receiver, casts it to a screen listener and passes the
 * value as an argument.
 */
package app.channel.tasks;

import screen.Argument;
import screen.Screen;

import util.Callback;

public final class ArgumentCallback implements Callback.Action {

    public final Object value;

    public ArgumentCallback(Object value) {

        this.value = value;
    }

    @Override
    public void invoke(Object receiver) {

        ((Screen.Listener) receiver).onArgument((Argument) value);
    }
}
