/*
 * Links a movie to a channel by passing both ids to ChannelDao.addMovieToChannel, then shows the
 * prepared toast; unlike the insert task, no transaction wraps the call.
 */
package app.actions;

import timber.log.Timber;

import android.widget.Toast;

import app.database.dao.ChannelDao;
import prirelor.quasi.tv.data.database.entity.ChannelEntity;
import prirelor.quasi.tv.data.model.Movie;

public final class ChannelMovieLinkTask implements Runnable {
    public final ChannelDao repository;
    public final ChannelEntity channel;
    public final Movie movie;
    public final Toast toast;

    public ChannelMovieLinkTask(ChannelDao repository, ChannelEntity channel, Movie movie, Toast toast) {
        this.repository = repository;
        this.channel = channel;
        this.movie = movie;
        this.toast = toast;
    }

    @Override
    public final void run() {
        ChannelDao movieDao = this.repository;
        ChannelEntity channel = this.channel;
        Movie movie = this.movie;
        Toast toast = this.toast;
        try {
            // Both ids are read with getId() when run executes, not when the task is built.
            movieDao.addMovieToChannel(channel.getId(), movie.getId());
            toast.show();
        } catch (Throwable t) {
            // Failures are logged and swallowed, so the toast appears only after the DAO call
            // succeeds.
            Timber.e(t, "safeRun %s", t.getMessage());
        }
    }
}
