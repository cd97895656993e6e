package app.data.tasks;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import prirelor.quasi.tv.data.database.QuasiDatabase;
import prirelor.quasi.tv.data.database.entity.ChannelEntity;
import prirelor.quasi.tv.data.database.entity.ShowEntity;
import prirelor.quasi.tv.data.model.ChannelRules;
import prirelor.quasi.tv.work.FixChannelsWorker;

import j2.k_2;

import java.util.ArrayList;
import java.util.List;

import ra.l_2;
import ra.r_2;

/**
 * Kind 0 repairs the stored channel rules, kind 1 releases the renderer's surface, and any other
 * kind passes the observer to observer.b.c.
 */
public final class FixChannelsTask implements Runnable {
    private final int kind;
    private final Object target;

    public FixChannelsTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        /**
         *  We perform two operations at this moment.
         *  1. If the channel is studio based and has no shows yet, fill in the studio's shows.
         *  2. If the order hasn't been set before, create it at this time.
         */

        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0: {
                final QuasiDatabase database = ((FixChannelsWorker) target).database;
                List<ChannelEntity> channelEntities = database.getMovieDao().getAll();

                for (ChannelEntity channel : channelEntities) {
                    ChannelRules rules = channel.getChannelRules();

                    List<Long> studioList = rules.studioIds;
                    // Only the first studio id is used to fill showIds.
                    if ((!studioList.isEmpty()) && rules.showIds.isEmpty()) {
                        Iterable<ShowEntity> shows = database.getPlaylistDao().findByStudioId(((Number) rules.studioIds.get(0)).longValue());

                        ArrayList<String> showIds = new ArrayList<String>(l_2.l(10, shows));
                        for (ShowEntity show : shows) {
                            showIds.add(show.getId());
                        }

                        rules.showIds = showIds;
                        channel.setRules(rules.toJson2());

                        // Written immediately, so a channel that needs both fixes is updated
                        // twice.
                        database.getMovieDao().update(new ChannelEntity[]{channel});
                    }

                    // Default the order list to something.
                    if (rules.order.isEmpty() == true) {
                        rules.order = r_2.U(rules.showIds, rules.movieIds);
                        channel.setRules(rules.toJson2());

                        database.getMovieDao().update(new ChannelEntity[]{channel});
                    }
                }
                return;
            }
            case 1: {
                k_2 renderer = (k_2) target;
                Surface surface = renderer.o;
                // Listeners are notified only when a Surface exists, and before it is released.
                if (surface != null) {

                    for (k_2.b_2 listener : renderer.a) {
                        listener.e();
                    }
                }

                SurfaceTexture surfaceTexture = renderer.i;
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                }
                // The texture is released before the surface. Both fields are then nulled, so a
                // repeated run has nothing to release.
                if (surface != null) {

                    surface.release();
                }
                renderer.i = null;
                renderer.o = null;
                return;
            }
            default: {
                com.uber.autodispose.android.lifecycle.a_2.a_3 observer = (com.uber.autodispose.android.lifecycle.a_2.a_3) (s7.a_2) target;
                observer.b.c(observer);
                return;
            }
        }

    }
}
