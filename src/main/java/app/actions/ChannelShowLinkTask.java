/*
 * Links a show to a channel by passing both ids to ChannelDao.addShowToChannel, then shows the
 * prepared toast; no transaction wraps the call.
 */
package app.actions;

import timber.log.Timber;

import android.widget.Toast;

import app.database.dao.ChannelDao;
import prirelor.quasi.tv.data.database.entity.ChannelEntity;
import prirelor.quasi.tv.data.model.Show;

public final class ChannelShowLinkTask implements Runnable {
    public final ChannelDao repository;
    public final ChannelEntity channel;
    public final Show show;
    public final Toast toast;

    public ChannelShowLinkTask(ChannelDao repository, ChannelEntity channel, Show show, Toast toast) {
        this.repository = repository;
        this.channel = channel;
        this.show = show;
        this.toast = toast;
    }

    @Override
    public final void run() {
        // The local named movieDao holds the ChannelDao from the repository field.
        ChannelDao movieDao = this.repository;
        ChannelEntity channel = this.channel;
        Show show = this.show;
        Toast toast = this.toast;
        try {
            movieDao.addShowToChannel(channel.getId(), show.getId());
            toast.show();
        } catch (Throwable t) {
            // Errors are logged and swallowed; the toast shows only if the DAO call returned
            // normally.
            Timber.e(t, "safeRun %s", t.getMessage());
        }
    }
}
