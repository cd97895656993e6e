package app.settings;

import logging.Logger;
import prirelor.quasi.tv.ui.settings.SettingsActivity;

/**
 * Runs one action chosen by kind. Target and extra must match that kind's casts. (The shrinker had also merged media3
 * audio-capability and intent kinds into this class; nothing constructs those, and they are gone.)
 */
public final class MultiTaskRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object extra;

    public MultiTaskRunnable(int kind, Object target, Object extra) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object target = this.extra;
        Object receiver = this.target;
        switch (kind) {
            case 0:
                SettingsActivity settingsActivity = (SettingsActivity) receiver;
                androidx.leanback.app.GuidedStepSupportFragment guidedFragment = (androidx.leanback.app.GuidedStepSupportFragment) target;
                // Skips the step while the activity is finishing or destroyed. Any throwable from
                // the step is logged and not rethrown.
                if (!settingsActivity.isDestroyed() && !settingsActivity.isFinishing()) {
                    try {
                        androidx.leanback.app.GuidedStepSupportFragment.addAsRoot(settingsActivity, guidedFragment, android.R.id.content);
                    } catch (Throwable th) {
                        Logger.INSTANCE.log("safeRun %s", th, th.getMessage());
                    }
                }
                break;
        }
    }
}
