/*
 * On a dialog click, reads the long "loginActionId" from the fragment's arguments and posts it as
 * an IdSelectedEvent on the default EventBus.
 */
package app.actions;

import android.content.DialogInterface;
import android.os.Bundle;

import app.events.IdSelectedEvent;
import tasks.ArgumentFragment;

public final class LoginActionClickListener implements DialogInterface.OnClickListener {

    public final ArgumentFragment fragment;

    public LoginActionClickListener(ArgumentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Bundle args = fragment.getArguments();
        // With no arguments nothing is posted; with arguments but no such key, the event carries
        // -1.
        if (args != null) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new IdSelectedEvent(args.getLong("loginActionId", -1L)));
        }
    }
}
