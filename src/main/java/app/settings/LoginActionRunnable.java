/*
 * Carries out one choice made on a LoginChoiceFragment, picked by a numeric action id captured at
 * construction. The id -1 pops the parent back stack. The other handled ids either queue
 * background work or push a guided-step fragment onto that same parent fragment manager.
 * LoginCheckRunnable schedules this directly when getChannelsUnsorted returns an empty list.
 */
package app.settings;

import app.executors.AppExecutors;
import android.os.Bundle;
import app.sync.SyncSetupFragment;
import app.tv.EmbyCredentialsFragment;
import app.tv.EmbyLoginFragment;

/**
 * Runs the action for a login choice id. An id of 0 queues ClientTask on the background queue, and
 * 1 to 4 open a fragment.
 */
public final class LoginActionRunnable implements Runnable {
    public final long actionId;
    public final LoginChoiceFragment fragment;

    public LoginActionRunnable(long actionId, LoginChoiceFragment fragment) {
        this.actionId = actionId;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        long actionId = this.actionId;
        LoginChoiceFragment fragment = this.fragment;
        // Ids outside -1 to 4 match no branch and do nothing.
        if (actionId == -1) {
            // -1 is the one id that removes a screen rather than adding one.
            fragment.getParentFragmentManager().popBackStack();
        } else if (actionId == 0) {
            AppExecutors.background.execute(new ClientTask(fragment, 0));
        } else if (actionId == 1) {
            androidx.leanback.app.GuidedStepSupportFragment.add(fragment.getParentFragmentManager(), new EmbyLoginFragment());
        } else if (actionId == 2) {
            EmbyCredentialsFragment jellyfinLogin = new EmbyCredentialsFragment();
            // The Jellyfin choice reuses EmbyCredentialsFragment and tells it apart through a
            // "serverType" argument set to "jellyfin".
            Bundle arguments = new Bundle();
            arguments.putString("serverType", "jellyfin");
            jellyfinLogin.setArguments(arguments);
            androidx.leanback.app.GuidedStepSupportFragment.add(fragment.getParentFragmentManager(), jellyfinLogin);
        } else if (actionId == 3) {
            androidx.leanback.app.GuidedStepSupportFragment.add(fragment.getParentFragmentManager(), new SyncSetupFragment());
        } else if (actionId == 4) {
            androidx.leanback.app.GuidedStepSupportFragment.add(fragment.getParentFragmentManager(), new UpgradeFragment());
        }
    }
}
