/*
 * Posts an IdSelectedEvent with the fixed id -1 on the default EventBus for any dialog click,
 * ignoring which.
 */
package app.actions;

import android.content.DialogInterface;

import app.events.IdSelectedEvent;

public final class ModeResetClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        org.greenrobot.eventbus.EventBus.getDefault().post(new IdSelectedEvent(-1L));
    }
}
