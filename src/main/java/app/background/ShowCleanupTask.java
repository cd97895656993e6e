package app.background;

import kotlin.jvm.functions.Function0;

import android.util.Pair;

import tasks.y_2;

import prirelor.quasi.tv.data.database.QuasiDatabase;
import prirelor.quasi.tv.data.database.entity.EpisodeEntity;
import prirelor.quasi.tv.data.database.entity.ShowEntity;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.database.dao.ScheduledEpisodeDao;

/**
 * Runs one of three unrelated jobs chosen by kind. first, second and third are cast to the types
 * that job expects, so a mismatched argument fails with ClassCastException in run.
 */
public final class ShowCleanupTask implements Runnable {
    // Selects which of the bundled tasks this instance runs.
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public ShowCleanupTask(Object first, Object second, Object third, int kind) {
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
                QuasiDatabase quasiDatabase = (QuasiDatabase) first;
                ShowEntity showEntity = (ShowEntity) second;
                ScheduledEpisodeDao scheduledEpisodeDao = (ScheduledEpisodeDao) third;
                // Child rows are removed before their parents: first the scheduled entries keyed
                // by each episode id, then the episodes, then the show itself.
                List<EpisodeEntity> episodesForShow2 = quasiDatabase.getShowDao().getEpisodesForShow2(showEntity.getId());
                Iterator<EpisodeEntity> it = episodesForShow2.iterator();
                while (it.hasNext()) {
                    scheduledEpisodeDao.deleteAllForChannel(it.next().getId());
                }
                quasiDatabase.getShowDao().deleteAllEntities(episodesForShow2);
                quasiDatabase.getPlaylistDao().deleteShows(new ShowEntity[]{showEntity});
                return;
            case 1:
                androidx.media3.exoplayer.i.a_2 forwarder = (androidx.media3.exoplayer.i.a_2) first;
                Pair pair = (Pair) second;
                c2.p_2 payload = (c2.p_2) third;
                // pair.first must be an Integer and pair.second a c2.r_2.b_2. Both are passed on,
                // with the payload, to the target.
                y_2 target = forwarder.this$0.h;
                target.h(((Integer) pair.first).intValue(), (c2.r_2.b_2) pair.second, payload);
                return;
            // Any kind other than 0 or 1. When the flag is already set, the function is never
            // invoked and the completer is left untouched. Otherwise the completer gets either the
            // result or the thrown error.
            default:
                AtomicBoolean atomicBoolean = (AtomicBoolean) first;
                t.b_2.a_2 completer = (t.b_2.a_2) second;
                Function0 function0 = (Function0) third;
                if (!atomicBoolean.get()) {
                    try {
                        completer.a(function0.invoke());
                        return;
                    } catch (Throwable throwable) {
                        completer.b(throwable);
                        return;
                    }
                }
                return;
        }
    }
}
