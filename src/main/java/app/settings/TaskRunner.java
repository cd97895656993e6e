package app.settings;

import androidx.leanback.app.GuidedStepSupportFragment;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import app.sync2.SyncClient;
import app.sync2.SyncSocketConnector;
import prirelor.quasi.tv.ui.MainActivity;

/**
 * Runs one action chosen by kind. The target must be the type that kind casts to. (The shrinker had also merged
 * emoji2's font loading into this class as kinds 1, 2 and the default; nothing constructs those, and they are gone.)
 */
public final class TaskRunner implements Runnable {
    public final int kind;
    public final Object target;

    public TaskRunner(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainMenuFragment fragment = (MainMenuFragment) this.target;
                GuidedStepSupportFragment.add(fragment.getParentFragmentManager(), new SettingsFragment());
                break;
            case 3:
                try {
                    BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> new SyncSocketConnector((SyncClient) this.target).run(continuation));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                break;
            case 4:
                MainActivity mainActivity = (MainActivity) this.target;
                int i = MainActivity.ZERO;
                mainActivity.update();
                break;
        }
    }
}
