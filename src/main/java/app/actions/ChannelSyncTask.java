/*
 * Runs one of two jobs chosen by kind. Kind 0 takes a List of ChannelEntity and the QuasiDatabase:
 * it inserts channels whose id is -1, writes their new ids back, then links every channel with an
 * id to the active profile in one bulk insert. Any other kind takes a ProfileEntity and an
 * EditProfileFragment, upgrades that profile through ProfileManager and posts a FragmentTask for
 * the fragment on the default EventBus.
 */
package app.actions;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import app.channels.ProfileManager;
import app.profile.EditProfileFragment;
import app.settings2.AppSettings;
import app.tasks.FragmentTask;
import prirelor.quasi.tv.data.database.QuasiDatabase;
import prirelor.quasi.tv.data.database.entity.ChannelEntity;
import prirelor.quasi.tv.data.database.entity.ProfileChannelRelationEntity;
import prirelor.quasi.tv.data.database.entity.ProfileEntity;
import prirelor.quasi.tv.data.model.ChannelRules;

public final class ChannelSyncTask implements Runnable {
    /**
     * Picks the branch in run: 0 means channel sync, any other value means profile upgrade.
     * Payload and target are cast to different types in each branch, so they must match the kind.
     */
    public final int kind;
    public final Object payload;
    public final Object target;

    public ChannelSyncTask(int kind, Object payload, Object target) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object target = this.target;
        Object payload = this.payload;

        switch (kind) {
            case 0: {
                Iterable channels = (List) payload;
                QuasiDatabase database = (QuasiDatabase) target;
                LinkedHashMap hashMap = CacheHolder.cache;

                ArrayList newChannels = new ArrayList();
                for (Object channel : channels) {
                    // An id of -1 marks a channel that has not been stored yet; only these go
                    // through the insert loop.
                    if (((ChannelEntity) channel).getId() == -1L) {
                        newChannels.add(channel);
                    }
                }

                Iterator iterator = newChannels.iterator();
                Collection collection = new ArrayList(newChannels.size());

                // Insert channels that have no id yet, filling in an empty order first
                while (iterator.hasNext()) {
                    ChannelEntity channelEntity = (ChannelEntity) iterator.next();
                    ChannelRules channelRules = channelEntity.getChannelRules();
                    if (channelRules.getOrder().isEmpty()) {
                        // The default order is all show ids followed by all movie ids. For
                        // example, showIds [1, 2] and movieIds [7] give [1, 2, 7]. The rules JSON
                        // is then rewritten so the stored row carries this order.
                        channelRules.setOrder(kotlin.collections.CollectionsKt.plus(channelRules.getShowIds(), channelRules.getMovieIds()));
                        channelEntity.setRules(channelRules.toJson2());
                    }

                    // A new entity is inserted in place of the original, built from its name and
                    // rules, with the fixed flags true and false and a null last argument. The
                    // returned id is written back to the original so the linking step sees it.
                    ChannelEntity channelEntity2 = new ChannelEntity(channelEntity.getName(), channelEntity.getRules(), true, false, null);
                    channelEntity.setId(database.getChannelDao().insert(channelEntity2));
                    ((Collection) collection).add(Unit.INSTANCE);
                }

                Long activeProfileId = AppSettings.INSTANCE.getActiveProfileId();
                // With no active profile, new channels are still inserted but nothing is linked.
                if (activeProfileId != null) {
                    long activeProfileId2 = activeProfileId.longValue();

                    ArrayList existingChannels = new ArrayList();
                    // This filter runs after the insert loop, so channels inserted above count
                    // here too, unless their insert returned -1.
                    for (Object channel : channels) {
                        if (((ChannelEntity) channel).getId() != -1L) {
                            existingChannels.add(channel);
                        }
                    }

                    Iterator iterator2 = existingChannels.iterator();
                    ArrayList collection2 = new ArrayList(existingChannels.size());

                    // Link every channel with an id to the active profile
                    while (iterator2.hasNext()) {
                        ChannelEntity channelEntity3 = (ChannelEntity) iterator2.next();
                        ((Collection) collection2).add(new ProfileChannelRelationEntity(activeProfileId2, channelEntity3.getId()));
                    }

                    // The bulk insert is skipped when no channel in the list has an id.
                    if (!collection2.isEmpty()) {
                        database.getProfileChannelRelationDao().insertAll(collection2);
                    }
                    return;
                }
                return;
            }
            default: {
                ProfileEntity profileEntity = (ProfileEntity) payload;
                EditProfileFragment editProfileFragment = (EditProfileFragment) target;
                ProfileManager.INSTANCE.upgradeForAdminProfile(profileEntity.getId());

                EventBus eventBus = EventBus.getDefault();
                // The fragment is notified with FragmentTask code 3 only after
                // upgradeForAdminProfile returns.
                FragmentTask fragmentTask = new FragmentTask(editProfileFragment, 3);
                eventBus.post(fragmentTask);
                return;
            }
        }
    }
}
