package app.guide.callbacks;

import com.egeniq.androidtvprogramguide.a_2;
import com.egeniq.androidtvprogramguide.timeline.CyneRenTimelineRow;

/** Posted task whose action is selected by {@code kind}. */
public final class DeferredTimelineTask implements Runnable {
    // Selects the action performed in run()
    public final int kind;
    public final Object target;

    // Value handed to the action
    public final int argument;

    /**
     * The constructor takes argument first, then kind and target, unlike the order of the fields.
     */
    public DeferredTimelineTask(int argument, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void run() {
        // Kind 0 needs a guide as target; any other kind casts target to the player type. A
        // mismatch fails only here, with ClassCastException.
        switch (kind) {
            case 0: {
                final a_2 guide = (a_2) target;
                final CyneRenTimelineRow row = guide.O();
                // With no timeline row the task does nothing.
                if (row != null) {
                    row.r0(argument, false);
                }
                return;
            }
            default:
                ((androidx.media3.exoplayer.e_2) target).E.d0(argument);
        }

    }
}
