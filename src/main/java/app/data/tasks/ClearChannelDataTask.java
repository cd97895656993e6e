package app.data.tasks;

import prirelor.quasi.tv.data.database.QuasiDatabase;

public final class ClearChannelDataTask implements Runnable {
    private final QuasiDatabase database;
    private final long channelId;

    public ClearChannelDataTask(QuasiDatabase database, long channelId) {
        this.database = database;
        this.channelId = channelId;
    }

    /**
     * Deletes the channel's schedule, show statuses and movie statuses in this order. An exception from one skips the
     * ones after it.
     */
    @Override
    public final void run() {
        database.getScheduledEpisodeDao().deleteAllForChannel(channelId);
        database.getShowStatusDao().deleteShowStatusesByChannel(channelId);
        database.getMovieStatusDao().deleteByMovieId(channelId);
    }
}
