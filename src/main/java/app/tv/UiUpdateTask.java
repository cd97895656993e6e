/*
 * Runs one of two small actions chosen by kind. Kind 0 sets the text of a PinView's delegated
 * TextView to the given string and logs any failure instead of throwing. Any other kind takes the
 * target b from a c0_2.a_2 wrapper and passes the second argument, an
 * androidx.media3.exoplayer.b_2, to its o method.
 */
package app.tv;

import timber.log.Timber;

import android.widget.TextView;

import i2.c0_2;

import util.k0_2;

import kotlin.reflect.KProperty;
public final class UiUpdateTask implements Runnable {
    // Selects which of the bundled tasks this instance runs.
    public final int kind;
    public final Object first;
    public final Object second;

    public UiUpdateTask(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object second = this.second;
        Object first = this.first;
        switch (kind) {
            case 0:
                PinView pinView = (PinView) first;
                String text = (String) second;
                KProperty<Object>[] delegatedProperties = PinView.$$delegatedProperties;
                // A throw from reading the delegate or from setText is logged and not propagated;
                // the casts above sit outside the try and can still throw.
                try {
                    ((TextView) pinView.textView$delegate.getValue(pinView, delegatedProperties[0])).setText(text);
                    return;
                } catch (Throwable throwable) {
                    Timber.e(throwable, "safeRun %s", throwable.getMessage());
                    return;
                }
            default:
                c0_2.a_2 wrapper = (c0_2.a_2) first;
                androidx.media3.exoplayer.b_2 renderer = (androidx.media3.exoplayer.b_2) second;
                c0_2 target = wrapper.b;
                String tag = k0_2.a_5;
                target.o(renderer);
                return;
        }
    }
}
