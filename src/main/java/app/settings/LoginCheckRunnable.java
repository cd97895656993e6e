/*
 * Guards a login choice. When any channels are stored, it asks for confirmation through a warning
 * dialog. Otherwise it goes straight to LoginActionRunnable with the same action id and fragment.
 */
package app.settings;

import android.os.Bundle;

import app.actions.DeleteChannelsWarningDialogFragment;
import app.database.dao.ChannelDao;
import app.executors.AppExecutors;

public final class LoginCheckRunnable implements Runnable {
    public final ChannelDao session;
    public final long actionId;
    public final LoginChoiceFragment fragment;

    public LoginCheckRunnable(ChannelDao session, long actionId, LoginChoiceFragment fragment) {
        this.session = session;
        this.actionId = actionId;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (!session.getChannelsUnsorted().isEmpty()) {
            DeleteChannelsWarningDialogFragment warningDialogFragment = new DeleteChannelsWarningDialogFragment();
            Bundle bundle = new Bundle();
            // The dialog receives the chosen action id under "loginActionId"; this branch passes
            // the id on in no other way.
            bundle.putLong("loginActionId", actionId);
            warningDialogFragment.setArguments(bundle);
            warningDialogFragment.show(fragment.getChildFragmentManager(), "LoginConfirmDialogFragment");
        } else {
            AppExecutors.get().execute(new LoginActionRunnable(actionId, fragment));
        }
    }
}
