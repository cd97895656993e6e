/*
 * Forwards a click to the owner by passing it the schedule fixed at construction. The clicked view
 * itself is ignored.
 */
package app.guide.callbacks;

import android.view.View;

public final class ScheduleClickListener implements View.OnClickListener {
    private final CyneRenHost owner;
    private final h6.b_2 schedule;

    public ScheduleClickListener(CyneRenHost owner, h6.b_2 schedule) {
        this.owner = owner;
        this.schedule = schedule;
    }

    @Override
    public final void onClick(View view) {
        this.owner.setListener(this.schedule);
    }
}
