package app.settings;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.net.Uri;

import logging.Logger;
import prirelor.quasi.tv.ui.settings.SettingsActivity;

import java.util.List;

/**
 * Runs one action chosen by kind. Target and extra must match that kind's casts.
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
                int defaultMode = SettingsActivity.defaultMode;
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
            case 1:
                s1.u_2.b_2 deviceCallback = (s1.u_2.b_2) receiver;
                AudioDeviceInfo audioDeviceInfo = (AudioDeviceInfo) target;
                // Does nothing while d is null.
                if (deviceCallback.d != null) {
                    s1.b_2 capabilitiesReceiver = ((s1.y_2.b_2) deviceCallback.b).this$0.i;
                    // Rebuilds capabilities only when the device differs from the stored one, so a
                    // repeated device is ignored.
                    if (capabilitiesReceiver != null && !audioDeviceInfo.equals(capabilitiesReceiver.i)) {
                        capabilitiesReceiver.i = audioDeviceInfo;
                        Context context = capabilitiesReceiver.a;
                        j1.c_2 audioAttributes = capabilitiesReceiver.j;
                        List<Integer> list = capabilitiesReceiver.a();
                        b7.h0_2 defaults = s1.a_2.e;
                        // Passing a null receiver only reads the current sticky HDMI audio plug
                        // broadcast; it does not subscribe for later ones.
                        capabilitiesReceiver.b(s1.a_2.b(context, context.registerReceiver(null, new IntentFilter("android.media.action.HDMI_AUDIO_PLUG")), audioAttributes, audioDeviceInfo, list));
                    }
                }
                break;
            // Any kind other than 0 or 1 passes the intent's URI on.
            default:
                w1.m_2 owner = (w1.m_2) receiver;
                w1.i intent = (w1.i) target;
                w1.k_2.a_2 callback = owner.c;
                Uri uri = intent.m;
                callback.this$0.b.n(uri);
                break;
        }
    }
}
