/*
 * Restarts background sync for a context: any sync work already scheduled is cancelled first, then
 * the chain of work requests that the scheduler builds with workPolicy is enqueued, and finally
 * the schedule update is enqueued as a separate request.
 */
package app.background;

import android.content.Context;

public final class InitTask implements Runnable {
    public final Context context;
    public final SyncScheduler2 scheduler;
    public final boolean workPolicy;

    public InitTask(SyncScheduler2 scheduler, Context context, boolean workPolicy) {
        this.scheduler = scheduler;
        this.context = context;
        this.workPolicy = workPolicy;
    }

    @Override
    public final void run() {
        Context context = this.context;
        SyncScheduler2.cancelSync(context);
        SyncScheduler2 scheduler = this.scheduler;
        boolean workPolicy = this.workPolicy;
        SyncScheduler2.enqueueChain(context, scheduler.buildWorkRequests(context, workPolicy));
        scheduler.enqueueUpdateSchedule(context);
    }
}
