/*
 * Runs one of two jobs chosen by mode. Mode 0 handles adding a channel from the channels
 * presenter: it may show an upgrade dialog when the channel limit is reached, or an error when a
 * new channel's name is already taken; otherwise it opens the import dialog with the channel in
 * its arguments. Any other mode waits for a work task's future, unregisters the task if it is
 * still current, logs the outcome and reports it to every scheduler listener.
 */
package app.channel.tasks;

import app.actions.ChannelImportDialogFragment;
import app.actions.UpgradeDialogFragment;
import app.database.TaskKey;
import app.database.TaskKeys;
import app.settings2.AppSettings;
import app.database2.BundleMappersKt;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import g8.AppUtils;

import futures.Futures;

import prirelor.quasi.tv.R;
import prirelor.quasi.tv.data.database.QuasiDatabase;
import prirelor.quasi.tv.data.database.entity.ChannelEntity;
import prirelor.quasi.tv.ui.channels.ChannelsPresenter;

import java.util.concurrent.ExecutionException;

import androidx.work.Logger;

import work.WorkScheduler;
import work.WorkListener;
import work.WorkTask;

public final class ChannelTask implements Runnable {

    public final int mode;

    public final Object p0;
    public final Object p1;
    public final Object p2;

    public ChannelTask(Object p0, Object p1, Object p2, int mode) {

        this.mode = mode;
        this.p0 = p0;
        this.p1 = p1;
        this.p2 = p2;
    }

    @Override
    public void run() {

        // Mode 0 expects presenter, channel and fragment manager in p0 to p2; any other mode
        // expects scheduler, pending result and work task.
        switch (mode) {

            case 0:
                ChannelsPresenter presenter = (ChannelsPresenter) p0;
                ChannelEntity channel = (ChannelEntity) p1;
                FragmentManager fragmentManager = (FragmentManager) p2;

                Context activity = presenter.context;

                // The count is the size of the full stored channel list, so with 10 channels
                // stored and sync inactive the upgrade dialog below is shown.
                int activeChannels = QuasiDatabase.Companion.getInstance(activity)
                        .getChannelDao()
                        .getChannelList().size();

                // Without the upgrade the channel count is limited
                if (!AppSettings.INSTANCE.isSyncActive() && activeChannels >= 10) {

                    UpgradeDialogFragment fragment = new UpgradeDialogFragment();

                    Bundle arguments = new Bundle();
                    arguments.putString("productId", "prirelor.quasitv.unlimited_channels");

                    fragment.setArguments(arguments);
                    fragment.show(fragmentManager, "UpgradeDialogFragment");
                    return;
                }

                if (QuasiDatabase.Companion.getInstance(activity).getChannelDao().getChannelByName(channel.getName()) != null) {

                    // A name clash only blocks the import when the channel id is -1; with any
                    // other id the import dialog still opens.
                    if (channel.getId() == -1L) {

                        AppUtils.startErrorActivity(activity, AppUtils.getStringResource(R.string.channel_already_exists), true);
                        return;
                    }
                }

                ChannelImportDialogFragment channel_dialog = new ChannelImportDialogFragment();

                Bundle channel_args = new Bundle();
                // The channel is written into the dialog's argument bundle, which Android keeps
                // when the fragment is recreated.
                BundleMappersKt.putChannel(channel_args, channel);

                channel_dialog.setArguments(channel_args);

                channel_dialog.show(fragmentManager, "ChannelImportDialogFragment");
                break;

            default:
                WorkScheduler scheduler = (WorkScheduler) p0;
                Futures.PendingResult pending = (Futures.PendingResult) p1;
                WorkTask task = (WorkTask) p2;

                // An interrupted or failed run counts as a reschedule request
                boolean reschedule = true;

                try {

                    // get blocks this thread until the future completes, and its Boolean result
                    // replaces the default true.
                    reschedule = (Boolean) pending.future.get();
                }
                catch (InterruptedException | ExecutionException e) {
                }

                synchronized (scheduler.lock) {

                    TaskKey key = TaskKeys.keyOf(task.spec);
                    String taskId = key.id;

                    // The task is removed only if the id still maps to this same instance, so a
                    // newer task registered under that id is left in place.
                    if (scheduler.getTask(taskId) == task) {

                        scheduler.removeTask(taskId);
                    }

                    Logger.get().debug(WorkScheduler.TAG, WorkScheduler.class.getSimpleName() + " " + taskId + " executed; reschedule = " + reschedule);

                    // Every listener receives the task key and the reschedule flag while the lock
                    // is still held.
                    for (WorkListener listener : scheduler.listeners) {

                        listener.onFinished(key, reschedule);
                    }
                }
        }
    }
}
