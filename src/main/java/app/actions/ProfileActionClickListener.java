/*
 * On a dialog click, wraps the profile and fragment in a ProfileActionEvent with the constant 1.
 * It submits that event to AppExecutors.executor instead of running it directly in onClick.
 */
package app.actions;

import android.content.DialogInterface;

import app.executors.AppExecutors;
import app.profileactions.ProfileActionEvent;
import prirelor.quasi.tv.data.database.entity.ProfileEntity;

public final class ProfileActionClickListener implements DialogInterface.OnClickListener {
    public final ProfileEntity profile;
    public final ResultFragment fragment;

    public ProfileActionClickListener(ProfileEntity profile, ResultFragment fragment) {
        this.profile = profile;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppExecutors.executor.execute(new ProfileActionEvent(1, profile, fragment));
    }
}
