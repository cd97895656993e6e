package app.data.tasks;

import timber.log.Timber;

import androidx.work.WorkerParameters;

import app.events.ChannelItem;

import app.settings2.AppSettings;

import fe.v_2;

import prirelor.quasi.tv.data.database.QuasiDatabase;
import prirelor.quasi.tv.data.database.entity.ChannelEntity;
import prirelor.quasi.tv.data.database.entity.ShowEntity;
import prirelor.quasi.tv.data.database.entity.StudioEntity;
import prirelor.quasi.tv.data.model.ChannelCreationRules;
import prirelor.quasi.tv.data.model.ChannelRules;
import prirelor.quasi.tv.work.CreateInitialChannelsWorker;

import j2.j_2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import util.n0_2;

import mb.l_2;

import ra.r_2;
import ra.t_2;
import ra.w_2;
import ra.x_2;

import xd.s_2;

/**
 * Kind 0 creates channels from each studio's shows. Any other kind starts a thread for the wake
 * lock while wakeLockHeld is true.
 */
public final class CreateInitialChannelsTask implements Runnable {
    private final int kind;
    private final Object target;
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
                final WorkerParameters workerParams = ((CreateInitialChannelsWorker) argument).workerParameters;

                Iterable<StudioEntity> studios = database.getScheduledEpisodeDao().getAll();

                Iterable<StudioEntity> studioIt = studios;
                l_2<Object>[] properties = AppSettings.delegatedProperties;
                int minShows = AppSettings.minShowsPref.getValue(properties[10]);
                int maxShows = AppSettings.maxShowsPref.getValue(properties[11]);
                ChannelCreationRules rules = new ChannelCreationRules(minShows, maxShows);

                int index = 0;
                for (Object o : studioIt) {
                    // index counts studios upward, so it turns negative only after int overflow,
                    // where this throws.
                    if (index < 0) {
                        ra.l_2.t();
                        throw null;
                    }
                    StudioEntity studioEntity = (StudioEntity) o;

                    // Each studio has its own try, so a failure is logged and the loop goes on.
                    // Channels already inserted for that studio are kept.
                    try {
                        // Load all shows of the studio
                        List<ShowEntity> shows = database.getPlaylistDao().findByStudioId(studioEntity.getId());

                        // Split into several channels when the studio has more shows than fit into one
                        int channelCount = shows.size() > maxShows ? (int) (float) Math.ceil((float) shows.size() / maxShows) : (shows.size() >= rules.minShows) ? 1 : 0;
                        String title = studioEntity.getName();
                        // When s_2.G(title) holds, the channel is named "Unknown".
                        if (s_2.G(title)) {
                            title = null;
                        }
                        String channelName = title == null ? "Unknown" : title;
                        // With maxShows 10 and minShows 3: 25 shows give ceil(2.5) = 3 channels,
                        // 10 give 1, and 2 give 0, so the studio is skipped.
                        if (channelCount <= 1) {
                            if (channelCount == 1) {
                                ArrayList<String> showIds = new ArrayList<>(ra.l_2.l(10, shows));
                                for (ShowEntity show : shows) {
                                    showIds.add(show.getId());
                                }

                                // If the name is already taken, append " (TV)".
                                if (database.getMovieDao().findByName(channelName) != null) {
                                    channelName += " (TV)";
                                }

                                List<Long> studios2 = v_2.i(studioEntity.getId());
                                List<String> shows2 = v_2.k(showIds);

                                ChannelRules channelRules = new ChannelRules(studios2, showIds, null, null, shows2, 0, 0, false, false, false, false, 0, null, 0, 16364, null);

                                ChannelEntity channelEntity = new ChannelEntity(channelName, channelRules.toJson2(), false, false, null, 24, null);
                                Timber.d("Creating channel: " + channelName);
                                database.getMovieDao().insert(channelEntity);

                                // Progress is posted only when workerParams.b.a("reportStatus") is
                                // true.
                                if (workerParams.b.a("reportStatus")) {
                                    org.greenrobot.eventbus.EventBus.getDefault().post(new ChannelItem("Creating Channels", channelEntity.getName(), ((float) index) / channelCount, false));
                                }
                            }

                        } else {
                            // Shows are split by w_2.a modulo channelCount. With 3 channels, a
                            // values 0 to 6 land in groups 0, 1, 2, 0, 1, 2, 0.
                            x_2 groupedShows = r_2.n0(shows);
                            // Groups are looked up by key below, so the map's insertion order does
                            // not decide channel numbering.
                            Map<Integer, List<w_2>> groupedMap = new LinkedHashMap<>();

                            for (Object element : groupedShows) {
                                w_2 it = (w_2) element;
                                Integer key = it.a % channelCount;

                                List<w_2> value = groupedMap.get(key);
                                if (value == null) {
                                    value = new ArrayList<>();
                                    groupedMap.put(key, value);
                                }

                                value.add(it);
                            }

                            for (int i = 1; i <= channelCount; i++) {
                                List curShows;

                                // A missing group falls back to t_2.a, so channels 1 to
                                // channelCount are all created.
                                if (groupedMap.get(i - 1) != null) {
                                    Iterable<w_2> curShows2 = groupedMap.get(i - 1);
                                    curShows = new ArrayList<String>(ra.l_2.l(10, curShows2));
                                    for (w_2 element : curShows2) {
                                        curShows.add(((ShowEntity) element.b).getId());
                                    }
                                } else {
                                    curShows = t_2.a;
                                }

                                // Names are numbered from 1, for example "Studio 1" and "Studio
                                // 2".
                                String mixedChannelName = channelName + " " + i;

                                List<Long> studios2 = v_2.i(studioEntity.getId());
                                List<String> shows2 = v_2.k(curShows);

                                // These rules differ from the single-channel rules in the eighth
                                // argument (true) and in 16236 instead of 16364.
                                ChannelRules channelRules = new ChannelRules(studios2, curShows, null, null, shows2, 0, 0, true, false, false, false, 0, null, 0, 16236, null);

                                ChannelEntity entity = new ChannelEntity(mixedChannelName, channelRules.toJson2(), false, false, null, 24, null);

                                Timber.d("Creating channel: " + mixedChannelName);
                                database.getMovieDao().insert(entity);

                                if (workerParams.b.a("reportStatus")) {
                                    org.greenrobot.eventbus.EventBus.getDefault().post(new ChannelItem("Creating Channels", entity.getName(), ((float) index) / channelCount, false));
                                }
                            }
                        }
                    } catch (Throwable th) {
                        Timber.e(th, "safeRun %s", th.getMessage());
                    }
                    index++;
                }
                return;
            }
            // The thread is started only while wakeLockHeld is true; both the lock and the flag go
            // to j_2.
            default: {
                n0_2 wakeLockManager = (n0_2) target;
                AtomicBoolean wakeLockHeld = (AtomicBoolean) argument;
                n0_2.a_2 wakeLock = wakeLockManager.a;
                if (wakeLockHeld.get()) {
                    j_2 wakeLockRunnable = new j_2(1, wakeLock, wakeLockHeld);
                    new Thread(wakeLockRunnable, "ExoPlayer:WakeLockManager").start();
                }
                return;

            }
        }

    }
}
