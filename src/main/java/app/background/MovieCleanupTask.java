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

import app.data.tasks.ClearDatabaseTask;

/**
 * Runs one of two jobs chosen by kind. Kind 0 prunes movies; any other value releases an
 * AudioTrack.
 */
public final class MovieCleanupTask implements Runnable {
    // Selects which of the bundled tasks this instance runs.
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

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
        switch (kind) {
            case 0:
                // Movies whose id is absent from the set are collected for deletion. With five
                // movies in the map and three of their ids in the set, two are deleted and the log
                // reads "Deleting 2 movies".
                ArrayList arrayList = new ArrayList();
                for (Object movie : ((LinkedHashMap) first).values()) {
                    if (!((Set) third).contains(((MovieEntity) movie).getId())) {
                        arrayList.add(movie);
                    }
                }
                // An empty result logs nothing and touches no table.
                if (!arrayList.isEmpty()) {
                    Timber.d(com.google.android.gms.common.a_2.a(arrayList.size(), "Deleting ", " movies"));
                    // Rows tied to each movie are removed before the collected list itself is
                    // passed to deleteAllEntities.
                    Iterator it = arrayList.iterator();
                    while (it.hasNext()) {
                        MovieEntity movieEntity = (MovieEntity) it.next();
                        ((QuasiDatabase) second).getProfileDao().deleteForMovie(movieEntity.getId());
                        ((QuasiDatabase) second).getShowDao().deleteForMovie(movieEntity.getId());
                    }
                    ((QuasiDatabase) second).getGenreRelationDao().deleteAllEntities(arrayList);
                    return;
                }
                return;
            default:
                AudioTrack audioTrack = (AudioTrack) first;
                Handler handler = (Handler) second;
                m1.p_2 listeners = (m1.p_2) third;
                try {
                    audioTrack.flush();
                    audioTrack.release();
                } finally {
                    // This runs even when flush or release throws, so the counter stays in step
                    // with released tracks. A handler whose looper thread has ended cannot run the
                    // posted task, so it is posted only while that thread is alive.
                    if (handler.getLooper().getThread().isAlive()) {
                        handler.post(new ClearDatabaseTask(listeners, 2));
                    }
                    Object lock = s1.u_2.t;
                    synchronized (lock) {
                        // Reading, decrementing and testing the counter all happen under one lock,
                        // so two releases cannot both miss the zero case.
                        int remaining = s1.u_2.v - 1;
                        s1.u_2.v = remaining;
                        // The last pending release shuts the shared executor down.
                        if (remaining == 0) {
                            ExecutorService executorService = s1.u_2.u;
                            executorService.getClass();
                            executorService.shutdown();
                            s1.u_2.u = null;
                        }
                    }
                }
                return;
        }
    }
}
