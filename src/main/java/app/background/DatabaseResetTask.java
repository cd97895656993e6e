/*
 * Empties the local library tables through the database's DAOs, then sets the movie and TV
 * last-sync times and restore values in AppSettings to zero, so settings and tables agree on an
 * empty library. The schedule and episode tables are cleared first and the show, playlist and
 * genre tables after the movies. fullReset only chooses between deleteAllMovies and
 * deleteAllMoviesOnly on the movie DAO; the other tables are cleared either way.
 */
package app.background;

import app.settings2.AppSettings;

import prirelor.quasi.tv.data.database.QuasiDatabase;

public final class DatabaseResetTask implements Runnable {
    public final boolean fullReset;
    public final QuasiDatabase database;

    public DatabaseResetTask(QuasiDatabase database, boolean fullReset) {
        this.database = database;
        this.fullReset = fullReset;
    }

    @Override
    public final void run() {
        QuasiDatabase quasiDatabase = this.database;
        // The schedule and the episodes refer to the shows and movies, so they go first.
        quasiDatabase.getScheduledEpisodeDao().deleteAll();
        quasiDatabase.getEpisodeDao().deleteAll();
        quasiDatabase.getCollectionDao().deleteAll();
        quasiDatabase.getMovieStatusDao().deleteAll();
        quasiDatabase.getProfileDao().deleteAll();
        boolean fullReset = this.fullReset;
        if (fullReset) {
            quasiDatabase.getMovieDao().deleteAllMovies();
        } else {
            quasiDatabase.getMovieDao().deleteAllMoviesOnly();
        }
        quasiDatabase.getShowDao().deleteAll();
        quasiDatabase.getPlaylistDao().deleteAll();
        quasiDatabase.getGenreShowRelationDao().deleteAll();
        AppSettings.INSTANCE.getClass();
        // The settings are reset only after every delete call has returned, so a throw from a DAO
        // leaves the previous sync times in place.
        AppSettings.INSTANCE.setLastMovieSync(0L);
        AppSettings.INSTANCE.setLastTvSync(0L);
        AppSettings.INSTANCE.setSyncRestoreTv(0);
        AppSettings.INSTANCE.setSyncRestoreMovie(0);
    }
}
