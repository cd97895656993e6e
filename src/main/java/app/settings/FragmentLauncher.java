/*
 * When run, pushes a LibraryChooserFragment that carries the given arguments onto the parent
 * fragment manager of a guided-step fragment.
 */
package app.settings;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

public final class FragmentLauncher implements Runnable {
    public final androidx.leanback.app.GuidedStepSupportFragment fragment;
    public final Bundle arguments;

    public FragmentLauncher(androidx.leanback.app.GuidedStepSupportFragment fragment, Bundle arguments) {
        this.fragment = fragment;
        this.arguments = arguments;
    }

    @Override
    public final void run() {
        androidx.leanback.app.GuidedStepSupportFragment guidedFragment = this.fragment;
        // Skips the push when the fragment is no longer added, because getParentFragmentManager
        // throws IllegalStateException for a detached fragment.
        if (guidedFragment.isAdded()) {
            FragmentManager parentFragmentManager = guidedFragment.getParentFragmentManager();
            LibraryChooserFragment libraryChooserFragment = new LibraryChooserFragment();
            // These arguments are the Bundle that the supplier classes later read for "names",
            // "types" and "selectedKeys".
            libraryChooserFragment.setArguments(arguments);
            androidx.leanback.app.GuidedStepSupportFragment.add(parentFragmentManager, libraryChooserFragment);
        }
    }
}
