package app.background;

import kotlin.jvm.functions.Function0;

import android.util.Pair;

import prirelor.quasi.tv.data.database.QuasiDatabase;
import prirelor.quasi.tv.data.database.entity.EpisodeEntity;
import prirelor.quasi.tv.data.database.entity.ShowEntity;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.database.dao.ScheduledEpisodeDao;

/**
 * Runs the job chosen by kind (0 removes a show; no other kind is left). first, second and third are cast to the types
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
                List<EpisodeEntity> episodesForShow2 = quasiDatabase.getEpisodeDao().getAllForShow(showEntity.getId());
                Iterator<EpisodeEntity> it = episodesForShow2.iterator();
                while (it.hasNext()) {
                    scheduledEpisodeDao.deleteByEpisodeId(it.next().getId());
                }
                quasiDatabase.getEpisodeDao().deleteAll(episodesForShow2);
                quasiDatabase.getShowDao().deleteShows(new ShowEntity[]{showEntity});
                return;
        }
    }
}
