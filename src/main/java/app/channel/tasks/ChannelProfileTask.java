/*
 * Runs one of two jobs chosen by mode, casting the two untyped payloads to match. Mode 0 updates a
 * channel's visibility: under an active profile it adds or removes a profile-channel relation row,
 * and without one it writes the channel back with its hidden flag inverted. Any other mode tells
 * every listener of a work scheduler that a task finished, without a reschedule request.
 */
package app.channel.tasks;

import app.database.TaskKey;
import app.settings2.AppSettings;

import prirelor.quasi.tv.data.database.QuasiDatabase;
import prirelor.quasi.tv.data.database.entity.ChannelEntity;
import prirelor.quasi.tv.data.database.entity.ProfileChannelRelationEntity;
import prirelor.quasi.tv.ui.channels.ChannelsPresenter;

import work.WorkListener;
import work.WorkScheduler;

public final class ChannelProfileTask implements Runnable {

    public final int mode;
    public final Object p0;
    public final Object p1;

    public ChannelProfileTask(int mode, Object p0, Object p1) {

        this.mode = mode;
        this.p0 = p0;
        this.p1 = p1;
    }

    @Override
    public final void run() {

        // Only 0 is matched explicitly; every other value, negatives included, falls through to
        // the scheduler notification branch.
        switch (mode) {

            case 0:
                ChannelEntity channel = (ChannelEntity) p0;
                ChannelsPresenter presenter = (ChannelsPresenter) p1;

                Long activeProfileId = AppSettings.INSTANCE.getActiveProfileId();

                if (activeProfileId != null) {

                    // A hidden channel gets a relation row for the active profile; a visible one
                    // has that row deleted.
                    if (channel.getHidden()) {

                        Long count = QuasiDatabase.Companion.getInstance(presenter.context).getProfileChannelRelationDao().countRelations(activeProfileId, channel.getId());

                        // The count check stops a second identical relation row from being
                        // inserted when the task runs again for the same profile and channel.
                        if (count <= 0L) {

                            QuasiDatabase.Companion.getInstance(presenter.context).getProfileChannelRelationDao().insert(
                                    new ProfileChannelRelationEntity(activeProfileId, channel.getId()));
                        }
                    }
                    else {

                        QuasiDatabase.Companion.getInstance(presenter.context).getProfileChannelRelationDao().deleteRelation(activeProfileId, channel.getId());
                    }
                }
                else {

                    // Copies name, rules and custom flag with hidden inverted and null as the last
                    // argument; the id is set afterwards so the update targets the existing row.
                    ChannelEntity tmpChannel = new ChannelEntity(channel.getName(), channel.getRules(), channel.getCustom(), !channel.getHidden(), null);
                    tmpChannel.setId(channel.getId());

                    QuasiDatabase.Companion.getInstance(presenter.context).getChannelDao().update(new ChannelEntity[]{tmpChannel});
                }

                return;

            default:
                WorkScheduler workScheduler = (WorkScheduler) p0;
                TaskKey taskKey = (TaskKey) p1;

                // Listeners are iterated under the scheduler lock, so this read is serialized with
                // any other code holding the same lock.
                synchronized (workScheduler.lock) {

                    for (WorkListener listener : workScheduler.listeners) {

                        listener.onFinished(taskKey, false);
                    }
                }
        }
    }
}
