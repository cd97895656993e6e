/*
 * Opens the Emby PIN step on top of the login fragment. If the fragment is still attached, a new
 * EmbyPinFragment is given the stored arguments and added as a guided step through the parent
 * fragment manager.
 */
package app.tv;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;

public final class DialogShowTask implements Runnable {
    public final Bundle arguments;
    public final EmbyLoginFragment fragment;

    public DialogShowTask(EmbyLoginFragment fragment, Bundle arguments) {
        this.fragment = fragment;
        this.arguments = arguments;
    }

    @Override
    public final void run() {
        Fragment host = this.fragment;
        // The check skips the step if the fragment was detached before this task ran, because
        // getParentFragmentManager throws IllegalStateException when there is no fragment manager.
        if (host.isAdded()) {
            FragmentManager parentFragmentManager = host.getParentFragmentManager();
            EmbyPinFragment embyPinFragment = new EmbyPinFragment();
            embyPinFragment.setArguments(this.arguments);
            GuidedStepSupportFragment.add(parentFragmentManager, embyPinFragment);
        }
    }
}
