/*
 * Adapts a single qualifier object to several callback interfaces. accept dispatches on kind: 0
 * passes the value to an EmbyPinPollFunction, 2 builds a k_2.a_2 entry from an h3.c_2 item and
 * adds it to the owner's list c, and any other kind passes the value to a NoChannelsTask. apply
 * returns the value cast to m_2, and invoke calls k on the value with the qualifier's f field.
 */
package app.tv;

import io.reactivex.functions.Consumer;

import app.channels.NoChannelsTask;

import e3.m_2;

import h3.k_2;

import j1.y_2;

import util.i;
import util.p_2;

import tvbinding.x0_2;

public final class CallbackAdapter implements Consumer, a7.d_2, i, p_2.a_2 {
    // Selects which callback this instance forwards to.
    public final int kind;
    public final Object qualifier;

    public CallbackAdapter(Object qualifier, int kind) {
        this.kind = kind;
        this.qualifier = qualifier;
    }

    @Override
    public void accept(Object value) {
        int kind = this.kind;
        Object qualifier = this.qualifier;
        switch (kind) {
            case 0:
                EmbyPinPollFunction embyPinPollFunction = (EmbyPinPollFunction) qualifier;
                int stable = EmbyPinFragment.$stable;
                embyPinPollFunction.invoke(value);
                return;
            case 2:
                k_2 owner = (k_2) qualifier;
                h3.c_2 item = (h3.c_2) value;
                k_2.a_2 entry = new k_2.a_2(item.b, h3.b_2.a(item.a, item.c));
                owner.c.add(entry);
                // Example: with a threshold of 100, an item whose d is 150 is also passed to g,
                // while an item with d of 50 is only added to c.
                long threshold = owner.j;
                // A threshold of Long.MIN_VALUE + 1 means no threshold is set.
                if (threshold == -9223372036854775807L || item.d >= threshold) {
                    owner.g(entry);
                }
                return;
            default:
                ((NoChannelsTask) qualifier).invoke(value);
                return;
        }
    }

    @Override
    public Object apply(Object value) {
        e3.e_2 owner = (e3.e_2) this.qualifier;
        m_2 result = (m_2) value;
        owner.getClass();
        return result;
    }

    @Override
    public void invoke(Object value) {
        x0_2 state = (x0_2) this.qualifier;
        ((y_2.c_2) value).k(state.f);
    }
}
