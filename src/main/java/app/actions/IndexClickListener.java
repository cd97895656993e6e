/*
 * On any dialog click, posts an ItemClickEvent carrying the clicked position on the default
 * EventBus.
 */
package app.actions;

import android.content.DialogInterface;

import app.events.ItemClickEvent;

public final class IndexClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        org.greenrobot.eventbus.EventBus.getDefault().post(new ItemClickEvent(which));
    }
}
