/*
 * Watches every focus change in the window and reports the program guide grid's selection to the
 * grid's listener. It walks up the parents of the newly focused view. If the grid is among them,
 * it reports the program of a focused item view, or the channel of a focused channel container. If
 * the focus is null or outside the grid, the listener gets null.
 */
package app.guide.callbacks;

import timber.log.Timber;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import com.egeniq.androidtvprogramguide.CyneRenGridView;
import com.egeniq.androidtvprogramguide.item.CyneRenItemView;
import com.egeniq.androidtvprogramguide.row.CyneRenRowGridView;

import prirelor.quasi.tv.R;

public final class GuideFocusChangeListener implements ViewTreeObserver.OnGlobalFocusChangeListener {
    private final CyneRenGridView grid;

    public GuideFocusChangeListener(CyneRenGridView grid) {
        this.grid = grid;
    }

    @Override
    public final void onGlobalFocusChanged(View oldFocus, View newFocus) {
        CyneRenGridView gridView = grid;
        // The grid's t0 is called for every new focus except the view held in f1, and f1 is
        // cleared either way.
        if (newFocus != gridView.f1) {
            gridView.t0(newFocus);
        }
        gridView.f1 = null;
        if (newFocus != null) {
            ViewParent parent = newFocus.getParent();
            while (true) {
                if (parent == null) {
                    break;
                }
                // Reached only when the grid is an ancestor of the new focus, at any depth.
                if (parent == gridView) {
                    gridView.i1 = newFocus;
                    // An item view reports its schedule only when j1 is null or equals the new
                    // focus. Otherwise it falls through to the channel container check.
                    if ((newFocus instanceof CyneRenItemView) && (gridView.j1 == null || gridView.j1.equals(newFocus))) {
                        CyneRenGridView.b_2 listener = gridView.m1;
                        if (listener != null) {
                            listener.r(((CyneRenItemView) newFocus).getSchedule());
                        }
                        gridView.j1 = null;
                        return;
                    }
                    // For a channel container, the channel is taken from the first
                    // CyneRenRowGridView among the children of the container's parent.
                    if (newFocus.getId() == R.id.cyneren_channel_container) {
                        ViewGroup prg_container = null;
                        ViewParent prg_controller = newFocus.getParent();
                        if (prg_controller instanceof ViewGroup)
                            prg_container = (ViewGroup) prg_controller;
                        View view = null;
                        if (prg_container != null) {
                            int childCount = prg_container.getChildCount();
                            for (int i = 0; i < childCount; i++) {
                                View v = prg_container.getChildAt(i);
                                // A null child at an index below the child count is reported as an
                                // out-of-range index.
                                if (v == null)
                                    throw new IndexOutOfBoundsException();
                                if (v instanceof CyneRenRowGridView) {
                                    view = v;
                                    break;
                                }
                            }
                        }
                        h6.a_2 channel = null;
                        if (view instanceof CyneRenRowGridView)
                            channel = ((CyneRenRowGridView) view).getChannel();
                        CyneRenGridView.b_2 listener;
                        if (channel != null) {
                            listener = gridView.m1;
                            if (listener != null) {
                                listener.v(channel);
                            }
                        } else {
                            // When no such row exists, a warning is logged and the listener gets
                            // null instead of a channel.
                            Timber.w(CyneRenGridView.u1, "Unable to determine channel for current selection!");
                            listener = gridView.m1;
                            if (listener != null) {
                                listener.r(null);
                            }
                        }
                    }
                    // Inside the grid, j1 is cleared on every path, whether or not anything was
                    // reported.
                    gridView.j1 = null;
                    return;
                }
                parent = parent.getParent();
            }
        }
        // Reached when the new focus is null or is not inside the grid.
        CyneRenGridView.b_2 listener = gridView.m1;
        if (listener != null) {
            listener.r(null);
        }
    }
}
