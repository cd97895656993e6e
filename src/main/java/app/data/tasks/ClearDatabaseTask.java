/*
 * Runs one of three actions chosen by kind, on a target whose type depends on that kind. A target
 * of the wrong type for its kind fails with a ClassCastException.
 */
package app.data.tasks;

import prirelor.quasi.tv.data.database.QuasiDatabase;

import util.p_2;

public final class ClearDatabaseTask implements Runnable {
    private final int kind;
    private final Object target;

    public ClearDatabaseTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            // The six tables are emptied in this order. An exception from one delete skips all the
            // deletes after it.
            case 0: {
                final QuasiDatabase database = (QuasiDatabase) target;
                database.getCollectionDao().deleteAll();
                database.getMovieStatusDao().deleteAll();
                database.getProfileDao().deleteAll();
                database.getMovieDao().deleteAll();
                database.getChannelDao().deleteAll();
                database.getServerDao().deleteAll();
                return;
            }
            case 1:
                ((i2.f_2.a_2) target).this$0.h.b();
                return;
            default: {
                p_2 handler = (p_2) target;
                // On any other thread nothing is done.
                if (Thread.currentThread() == handler.b) {
                    handler.e(-1, new e0.c_2(5));
                }
            }
        }

    }
}
