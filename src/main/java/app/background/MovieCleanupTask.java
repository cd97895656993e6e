/*
 * Deletes stored movies whose ids are not in a kept set. first is a LinkedHashMap whose values are
 * MovieEntity rows, second the QuasiDatabase and third the Set of ids to keep. Each movie missing
 * from the set is collected, the scheduled-episode and episode rows with that movie's id are
 * deleted, and the collected movies are then deleted in one DAO call.
 */
package app.background;

import timber.log.Timber;

import android.media.AudioTrack;
import android.os.Handler;

import prirelor.quasi.tv.data.database.QuasiDatabase;
import prirelor.quasi.tv.data.database.entity.MovieEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.ExecutorService;


/**
 * Runs the job chosen by kind. Kind 0 prunes movies; no other kind is left.
 */
public final class MovieCleanupTask implements Runnable {
    // Selects which of the bundled tasks this instance runs.
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * The arguments are stored as Object and cast only in run, so an argument of the wrong type
     * fails with ClassCastException when the task runs, not when it is built.
     */
    public MovieCleanupTask(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        // Any kind other than 0 returns without doing anything.
        switch (kind) {
            case 0:
                ArrayList arrayList = new ArrayList();
                // Example: with map values of ids 1, 2 and 3 and a kept set {2}, movies 1 and 3
                // are collected and movie 2 is kept.
                for (Object movie : ((LinkedHashMap) first).values()) {
                    if (!((Set) third).contains(((MovieEntity) movie).getId())) {
                        arrayList.add(movie);
                    }
                }
                // If every movie is still in the kept set, nothing is logged and no DAO is called.
                if (!arrayList.isEmpty()) {
                    Timber.d("Deleting " + arrayList.size() + " movies");
                    // Rows tied to each movie are removed before the collected list itself is
                    // passed to delete.
                    Iterator it = arrayList.iterator();
                    while (it.hasNext()) {
                        MovieEntity movieEntity = (MovieEntity) it.next();
                        ((QuasiDatabase) second).getScheduledEpisodeDao().deleteByEpisodeId(movieEntity.getId());
                        ((QuasiDatabase) second).getEpisodeDao().deleteById(movieEntity.getId());
                    }
                    ((QuasiDatabase) second).getMovieDao().delete(arrayList);
                    return;
                }
                return;
        }
    }
}
