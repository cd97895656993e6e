/*
 * Runs one of three deferred actions chosen by kind. Kind 0 hands focus back to the program guide
 * grid and hides an optional view. Kind 1 registers a connectivity-change receiver with the given
 * context. Any other kind passes a Uri to the target. The target and argument must be of the types
 * the kind expects, or the casts throw.
 */
package app.guide.callbacks;

import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.egeniq.androidtvprogramguide.CyneRenGridView;
import com.egeniq.androidtvprogramguide.a_2;

import util.u_2;

/** Posted task whose action is selected by {@code kind}. */
public final class DeferredGuideAction implements Runnable {
    // Selects the action performed in run()
    public final int kind;
    public final Object target;

    // Second object the action works with
    public final Object argument;

    public DeferredGuideAction(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                final CyneRenGridView gridView = (CyneRenGridView) target;
                final a_2 guide = (a_2) argument;

                // Focusability is set before requestFocus, so the grid takes focus ahead of its
                // children.
                gridView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                guide.I = null;
                gridView.requestFocus();

                View adView = (View) guide.A.getValue(guide, a_2.M[7]);
                // The view may be absent, so it is hidden only when present.
                if (adView != null) {
                    adView.setVisibility(View.GONE);
                }
                a_2.V(guide);

                return;
            }
            case 1:
                u_2 owner = (u_2) target;
                Context context = (Context) argument;

                IntentFilter filter = new IntentFilter();
                // This is the platform broadcast action sent when network connectivity changes.
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

                // Each run registers a new receiver instance; nothing in this method unregisters
                // it.
                context.registerReceiver(owner.new d_2(), filter);
                return;
            default: {
                final x1.b_2.b_3 holder = (x1.b_2.b_3) target;
                final Uri uri = (Uri) argument;

                holder.q = false;
                holder.b(uri);
            }


        }

    }
}
