/*
 * For kind 0, builds channels from the studios stored in the database, reading the show limits
 * from app settings and the reportStatus flag from the worker's input. A studio's shows become no
 * channel, one channel, or several numbered channels whose shows are dealt out in turn. Each
 * channel is inserted with its rules serialized to a string. A failure for one studio is logged
 * and the loop goes on with the next. Any other kind does nothing.
 */
package app.data.tasks;

import timber.log.Timber;

import androidx.work.Data;

import app.events.ChannelItem;

import app.settings2.AppSettings;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import prirelor.quasi.tv.data.database.QuasiDatabase;
import prirelor.quasi.tv.data.database.entity.ChannelEntity;
import prirelor.quasi.tv.data.database.entity.ShowEntity;
import prirelor.quasi.tv.data.database.entity.StudioEntity;
import prirelor.quasi.tv.data.model.ChannelCreationRules;
import prirelor.quasi.tv.data.model.ChannelRules;
import prirelor.quasi.tv.work.CreateInitialChannelsWorker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;


import kotlin.collections.IndexedValue;


/**
 * Kind 0 creates channels from each studio's shows.
 */
public final class CreateInitialChannelsTask implements Runnable {
    /**
     * Selects the action; only 0 is handled.
     */
    private final int kind;
    /**
     * Must be the QuasiDatabase for kind 0.
     */
    private final Object target;
    /**
     * Must be the CreateInitialChannelsWorker whose input data supplies the reportStatus flag.
     */
    private final Object argument;

    public CreateInitialChannelsTask(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {

        int kind = this.kind;
        Object argument = this.argument;
        Object target = this.target;
        switch (kind) {
            case 0: {
                final QuasiDatabase database = (QuasiDatabase) target;
                final Data inputData = ((CreateInitialChannelsWorker) argument).getInputData();

                Iterable<StudioEntity> studios = database.getStudioDao().getAll();

                Iterable<StudioEntity> studioIt = studios;
                // The studio count is the denominator of the progress fraction posted for each
                // channel.
                int studioCount = CollectionsKt.count(studios);
                int minShows = AppSettings.INSTANCE.getMinShows();
                int maxShows = AppSettings.INSTANCE.getMaxShows();
                // Of these rules only getMinShows is read below; maxShows is used directly.
                ChannelCreationRules rules = new ChannelCreationRules(minShows, maxShows);

                int index = 0;
                for (Object o : studioIt) {
                    // index only goes negative if the int count wraps around, which Kotlin reports
                    // as an index overflow.
                    if (index < 0) {
                        CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                    StudioEntity studioEntity = (StudioEntity) o;

                    // Each studio runs inside its own try, so an exception in one does not stop
                    // the channels of later studios.
                    try {
                        // Load all shows of the studio
                        List<ShowEntity> shows = database.getShowDao().getShowsByProfile(studioEntity.getId());

                        // Split into several channels when the studio has more shows than fit into one
                        int channelCount = shows.size() > maxShows ? (int) (float) Math.ceil((float) shows.size() / maxShows) : (shows.size() >= rules.getMinShows()) ? 1 : 0;
                        String title = studioEntity.getName();
                        // When the title is blank, the channel is named "Unknown".
                        if (StringsKt.isBlank(title)) {
                            title = null;
                        }
                        String channelName = title == null ? "Unknown" : title;
                        // With maxShows 10, 25 shows give ceil(2.5) = 3 channels. With minShows 5,
                        // 7 shows give 1 channel, and 3 shows give 0, so the studio creates
                        // nothing but still advances index.
                        if (channelCount <= 1) {
                            if (channelCount == 1) {
                                // Collects the id of every show, in the order the DAO returned
                                // them.
                                ArrayList<String> showIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(shows, 10));
                                for (ShowEntity show : shows) {
                                    showIds.add(show.getId());
                                }

                                // If the name is already taken, append " (TV)".
                                if (database.getChannelDao().getChannelByName(channelName) != null) {
                                    channelName += " (TV)";
                                }

                                // The channel is tied to exactly this one studio.
                                List<Long> studios2 = Collections.singletonList(studioEntity.getId());
                                // toList makes a separate copy, so showIds and shows2 are two
                                // distinct list objects passed into the rules.
                                List<String> shows2 = CollectionsKt.toList(showIds);

                                ChannelRules channelRules = new ChannelRules(studios2, showIds, Collections.emptyList(), Collections.emptyList(), shows2, 1, 4, false, false, false, false, 0, "", 3);

                                // The rules object is stored only as its toJson2 string.
                                ChannelEntity channelEntity = new ChannelEntity(channelName, channelRules.toJson2(), false, false, null);
                                Timber.d("Creating channel: " + channelName);
                                database.getChannelDao().insert(channelEntity);

                                // Progress is posted only when the input's reportStatus is true.
                                if (inputData.getBoolean("reportStatus", false)) {
                                    // The fraction is index over studioCount, taken before index
                                    // is incremented: the third of four studios reports 2 / 4 =
                                    // 0.5, and the first always reports 0.
                                    org.greenrobot.eventbus.EventBus.getDefault().post(new ChannelItem("Creating Channels", channelEntity.getName(), ((float) index) / studioCount, false));
                                }
                            }

                        } else {
                            // Shows are split by their index modulo channelCount. With 3 channels, a
                            // values 0 to 6 land in groups 0, 1, 2, 0, 1, 2, 0.
                            Iterable<IndexedValue<ShowEntity>> groupedShows = CollectionsKt.withIndex(shows);
                            // A LinkedHashMap keeps the groups in the order of their first show:
                            // keys 0, 1, 2 and so on.
                            Map<Integer, List<IndexedValue<ShowEntity>>> groupedMap = new LinkedHashMap<>();

                            for (Object element : groupedShows) {
                                IndexedValue<ShowEntity> it = (IndexedValue<ShowEntity>) element;
                                // Boxed to Integer so that it can serve as the map key.
                                Integer key = it.getIndex() % channelCount;

                                List<IndexedValue<ShowEntity>> value = groupedMap.get(key);
                                if (value == null) {
                                    value = new ArrayList<>();
                                    groupedMap.put(key, value);
                                }

                                value.add(it);
                            }

                            // Channel i takes group i - 1. With 3 channels and the name "Acme",
                            // this creates "Acme 1", "Acme 2" and "Acme 3".
                            for (int i = 1; i <= channelCount; i++) {
                                List curShows;

                                // A missing group falls back to an empty list, so channels 1 to
                                // channelCount are all created.
                                if (groupedMap.get(i - 1) != null) {
                                    Iterable<IndexedValue<ShowEntity>> curShows2 = groupedMap.get(i - 1);
                                    curShows = new ArrayList<String>(CollectionsKt.collectionSizeOrDefault(curShows2, 10));
                                    for (IndexedValue<ShowEntity> element : curShows2) {
                                        curShows.add(element.getValue().getId());
                                    }
                                } else {
                                    curShows = Collections.emptyList();
                                }

                                // Unlike the single-channel branch, the name is not checked
                                // against existing channels.
                                String mixedChannelName = channelName + " " + i;

                                List<Long> studios2 = Collections.singletonList(studioEntity.getId());
                                List<String> shows2 = CollectionsKt.toList(curShows);

                                // These rules differ from the single-channel rules in splitChannel (true).
                                ChannelRules channelRules = new ChannelRules(studios2, curShows, Collections.emptyList(), Collections.emptyList(), shows2, 1, 4, true, false, false, false, 0, "", 3);

                                ChannelEntity entity = new ChannelEntity(mixedChannelName, channelRules.toJson2(), false, false, null);

                                Timber.d("Creating channel: " + mixedChannelName);
                                database.getChannelDao().insert(entity);

                                if (inputData.getBoolean("reportStatus", false)) {
                                    // Every channel of the same studio posts the same fraction,
                                    // because index only changes once per studio.
                                    org.greenrobot.eventbus.EventBus.getDefault().post(new ChannelItem("Creating Channels", entity.getName(), ((float) index) / studioCount, false));
                                }
                            }
                        }
                    } catch (Throwable th) {
                        // The error is logged and swallowed; index is still incremented below, so
                        // the progress of later studios stays correct.
                        Timber.e(th, "safeRun %s", th.getMessage());
                    }
                    index++;
                }
                return;
            }
        }

    }
}
