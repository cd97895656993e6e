package app.data.tasks;

import prirelor.quasi.tv.data.database.QuasiDatabase;
import prirelor.quasi.tv.data.database.entity.ChannelEntity;
import prirelor.quasi.tv.data.database.entity.ShowEntity;
import prirelor.quasi.tv.data.model.ChannelRules;
import prirelor.quasi.tv.work.FixChannelsWorker;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Kind 0 repairs the stored channel rules.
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
                List<ChannelEntity> channelEntities = database.getChannelDao().getChannelList();

                for (ChannelEntity channel : channelEntities) {
                    ChannelRules rules = channel.getChannelRules();

                    List<Long> studioList = rules.studioIds;
                    // Only the first studio id is used to fill showIds.
                    if ((!studioList.isEmpty()) && rules.showIds.isEmpty()) {
                        Iterable<ShowEntity> shows = database.getShowDao().getShowsByProfile(((Number) rules.studioIds.get(0)).longValue());

                        ArrayList<String> showIds = new ArrayList<String>(CollectionsKt.collectionSizeOrDefault(shows, 10));
                        for (ShowEntity show : shows) {
                            showIds.add(show.getId());
                        }

                        rules.showIds = showIds;
                        channel.setRules(rules.toJson2());

                        // Written immediately, so a channel that needs both fixes is updated
                        // twice.
                        database.getChannelDao().update(new ChannelEntity[]{channel});
                    }

                    // Default the order list to something.
                    if (rules.order.isEmpty() == true) {
                        rules.order = CollectionsKt.plus(rules.showIds, rules.movieIds);
                        channel.setRules(rules.toJson2());

                        database.getChannelDao().update(new ChannelEntity[]{channel});
                    }
                }
                return;
            }
        }

    }
}
