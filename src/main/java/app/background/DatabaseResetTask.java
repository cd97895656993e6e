package app.background;

import kotlin.reflect.KProperty;

import app.settings2.AppSettings;
import app.settings2.IntPref;

import prirelor.quasi.tv.data.database.QuasiDatabase;

/**
 * Empties the library tables and sets the stored last-sync times and restore counters back to
 * zero.
 */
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
        quasiDatabase.getGenreRelationDao().deleteAll();
        quasiDatabase.getScheduledEpisodeDao().deleteAll();
        AppSettings.INSTANCE.getClass();
        AppSettings.setLastMovieSync(0L);
        AppSettings.setLastTvSync(0L);
        IntPref intPref = AppSettings.syncRestoreTvPref;
        KProperty<Object>[] props = AppSettings.propertyDelegates;
        // Each index must be the propertyDelegates slot of the preference being set: 35 for
        // syncRestoreTvPref and 36 for syncRestoreMoviesPref.
        intPref.setValue(props[35], 0);
        AppSettings.syncRestoreMoviesPref.setValue(props[36], 0);
    }
}
