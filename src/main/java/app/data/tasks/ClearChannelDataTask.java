package app.data.tasks;

import prirelor.quasi.tv.data.database.QuasiDatabase;

public final class ClearChannelDataTask implements Runnable {
    private final QuasiDatabase database;
    private final long timestamp;

    public ClearChannelDataTask(QuasiDatabase database, long timestamp) {
        this.database = database;
        this.timestamp = timestamp;
    }

    /**
     * Deletes rows before timestamp from three DAOs in this order. An exception from one skips the
     * ones after it.
     */
    @Override
    public final void run() {
        database.getProfileDao().deleteBefore(timestamp);
        database.getCollectionDao().deleteBefore(timestamp);
        database.getMovieStatusDao().deleteBefore(timestamp);
    }
}
