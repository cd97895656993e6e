/*
 * Posts an OffsetEvent of the clicked position minus one, so position 0 gives -1 and position 1
 * gives 0.
 */
package app.actions;

import android.content.DialogInterface;

import app.events.OffsetEvent;

public final class OffsetSelectClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        org.greenrobot.eventbus.EventBus.getDefault().post(new OffsetEvent(which - 1));
    }
}
