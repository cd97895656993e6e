/*
 * Runs a MovieChannelSaver, built from the database, channel, movie and callback, through
 * database.runInTransaction and then shows the prepared toast.
 */
package app.actions;

import timber.log.Timber;

import android.widget.Toast;

import prirelor.quasi.tv.data.database.QuasiDatabase;
import prirelor.quasi.tv.data.database.entity.ChannelEntity;
import prirelor.quasi.tv.data.model.Movie;
import savers.MovieChannelSaver;

public final class ChannelMovieInsertTask implements Runnable {
    public final QuasiDatabase database;
    public final Toast toast;
    public final ChannelEntity channel;
    public final Movie movie;
    public final AddToChannelCallback callback;

    public ChannelMovieInsertTask(QuasiDatabase database, Toast toast, ChannelEntity channel, Movie movie, AddToChannelCallback callback) {
        this.database = database;
        this.toast = toast;
        this.channel = channel;
        this.movie = movie;
        this.callback = callback;
    }

    @Override
    public final void run() {
        QuasiDatabase database = this.database;
        Toast toast = this.toast;
        ChannelEntity channel = this.channel;
        Movie movie = this.movie;
        AddToChannelCallback callback = this.callback;
        try {
            MovieChannelSaver movieChannelSaver = new MovieChannelSaver(database, channel, movie, callback);
            database.runInTransaction(movieChannelSaver);
            // The toast is shown only when the transaction call returns normally.
            toast.show();
        } catch (Throwable t) {
            // Any Throwable, errors included, is logged with its message and swallowed. A failed
            // save therefore shows no toast, and nothing reaches the caller of run.
            Timber.e(t, "safeRun %s", t.getMessage());
        }
    }
}
