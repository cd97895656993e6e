/*
 * Runs a ShowRemovalTask, built from the database, channel, show and callback, through
 * database.runInTransaction and then shows the prepared toast.
 */
package app.actions;

import timber.log.Timber;

import android.widget.Toast;

import prirelor.quasi.tv.data.database.QuasiDatabase;
import prirelor.quasi.tv.data.database.entity.ChannelEntity;
import prirelor.quasi.tv.data.model.Show;
import tvbinding.ShowRemovalTask;

public final class ChannelShowInsertTask implements Runnable {
    public final QuasiDatabase database;
    public final Toast toast;
    public final ChannelEntity channel;
    public final Show show;
    public final AddToChannelCallback callback;

    public ChannelShowInsertTask(QuasiDatabase database, Toast toast, ChannelEntity channel, Show show, AddToChannelCallback callback) {
        this.database = database;
        this.toast = toast;
        this.channel = channel;
        this.show = show;
        this.callback = callback;
    }

    @Override
    public final void run() {
        QuasiDatabase database = this.database;
        Toast toast = this.toast;
        ChannelEntity channel = this.channel;
        Show show = this.show;
        AddToChannelCallback callback = this.callback;
        try {
            ShowRemovalTask showRemovalTask = new ShowRemovalTask(database, channel, show, callback);
            database.runInTransaction(showRemovalTask);
            // Reached only if the transaction call returned without throwing.
            toast.show();
        } catch (Throwable t) {
            // Any Throwable is logged with its message and swallowed. Callers of run never see the
            // failure, and the toast stays hidden.
            Timber.e(t, "safeRun %s", t.getMessage());
        }
    }
}
