/*
 * Runs one of two actions, chosen by kind. Kind 0 checks the current media server from
 * ServerRepository and then schedules either ActionRunnable with kind 1 or
 * UnauthorizedToastRunnable for a MainMenuFragment. Any other kind calls update on a MainActivity.
 */
package app.settings;

import app.executors.AppExecutors;
import app.media.MediaRepository;
import app.media.ServerRepository;
import app.tasks.ActionRunnable;

import prirelor.quasi.tv.ui.MainActivity;

import io.ktor.http.HttpStatusCode;

public final class ServerCheckRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ServerCheckRunnable(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object receiver = this.target;
        switch (kind) {
            case 0:
                MainMenuFragment fragment = (MainMenuFragment) receiver;
                ServerRepository.INSTANCE.getClass();
                MediaRepository mediaRepository = ServerRepository.INSTANCE.getServer();
                // isValid is compared to HTTP 200, and a missing server counts as 0. For example,
                // a null repository or any other value such as 401 leads to the toast branch.
                boolean serverValid = (mediaRepository != null ? mediaRepository.isValid() : 0) == HttpStatusCode.Companion.getOK().getValue();
                if (serverValid) {
                    AppExecutors.get().execute(new ActionRunnable(fragment, 1));
                    break;
                } else {
                    AppExecutors.get().execute(new UnauthorizedToastRunnable(fragment));
                    break;
                }
            default:
                MainActivity activity = (MainActivity) receiver;
                int zero = MainActivity.ZERO;
                activity.update();
                break;
        }
    }
}
