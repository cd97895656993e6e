/*
 * On click, moves the program guide toward the current time. If the grid has focus, it first
 * records the channel id of the focused item view. If now lies outside the range from a to b of
 * the guide's schedules, it builds a target time from the middle of that range and asks the
 * schedules to go there. Otherwise it looks up a schedule for the recorded channel id and stores
 * it as the scroll target.
 */
package app.guide.callbacks;

import timber.log.Timber;

import android.view.View;

import app.database.GuideState;

import com.egeniq.androidtvprogramguide.CyneRenGridView;
import com.egeniq.androidtvprogramguide.a_2;
import com.egeniq.androidtvprogramguide.d_2;
import com.egeniq.androidtvprogramguide.item.CyneRenItemView;
import com.egeniq.androidtvprogramguide.row.CyneRenRowGridView;

import prirelor.quasi.tv.R;

import java.util.Calendar;

import kotlin.reflect.KProperty;
import yf.p_2;
import yf.r_2;

public final class ScrollToNowClickListener implements View.OnClickListener {
	private final View view;
	private final a_2 guide;

	public ScrollToNowClickListener(View view, a_2 guide) {
		this.view = view;
		this.guide = guide;
	}

	@Override
	public final void onClick(View view) {
		KProperty<Object>[] properties = a_2.M;
		View grid = this.view.findViewById(R.id.cyneren_grid);

		String channelId = null;
		a_2 guide2 = guide;
		// Without grid focus, channelId stays null, and that null is what the lookup later
		// receives.
		if ((grid != null) && grid.hasFocus()) {
			View focus = grid.findFocus();
			View gridView = focus instanceof CyneRenItemView ? (CyneRenItemView)focus : null;
			Object source = gridView != null ? gridView.getParent() : null;
			CyneRenRowGridView source2 = source instanceof CyneRenRowGridView ? (CyneRenRowGridView) source : null;
			h6.a_2 channel = source2 != null ? source2.getChannel() : null;

			channelId = channel != null ? channel.getId() : null;
			guide2.r = true;
		}

		d_2 guideSchedules = guide2.E;
		long now = Calendar.getInstance().getTime().getTime();
		// now is in epoch milliseconds, the same unit as the bounds it is compared with.
		if ((guideSchedules.a > now) || (now > guideSchedules.b)) {
			p_2 zone = guide2.N();

			// The midpoint of the range is the base for the target date.
			yf.d_2 showLocal = yf.d_2.c0((guideSchedules.a + guideSchedules.b) / 2);

			r_2 dateTime = r_2.n0(showLocal, zone);
			// s of 0 gives hour 6, s of 1 gives 12, and any other value gives 19.
			int h = guide2.s == 0 ? 6 : guide2.s == 1 ? 12 : 19;
			dateTime = dateTime.q0(dateTime.b.t0(dateTime.b.b, dateTime.b.c.p0(h)));

			// Truncate the time of day to whole hours
			cg.b_2 unit = cg.b_2.HOURS;
			yf.f_2 localDateTime = dateTime.b;
			yf.e_2 date = localDateTime.b;
			yf.g_2 timeOfDay = localDateTime.c;
			if (unit != cg.b_2.NANOS) {
				yf.c_2 unitDuration = unit.b;
				long unitSeconds = unitDuration.a;
				if (unitSeconds > 86400L) {
					throw new yf.a_2("Unit is too large to be used for truncation");
				}
				// For HOURS this is 3600 s × 1,000,000,000 plus the unit's extra nanoseconds, that
				// is 3.6e12 ns, which divides a day's 86,400e9 ns exactly 24 times.
				long unitNanos = bg.b_2.l(bg.b_2.m(1000000000, unitSeconds), unitDuration.b);
				if (86400000000000L % unitNanos != 0L) {
					throw new yf.a_2("Unit must divide into a standard day without remainder");
				}
				// Integer division rounds the time value down to a whole multiple of unitNanos.
				timeOfDay = yf.g_2.f0(timeOfDay.m0() / unitNanos * unitNanos);
			}

			// Epoch seconds × 1000 gives milliseconds. The grid is refocused only when d returns
			// true.
			if (guideSchedules.d(dateTime.q0(localDateTime.t0(date, timeOfDay)).toEpochSecond() * 1000L)) {
				CyneRenGridView gridView = guide2.s();
				if (gridView != null) {
					gridView.requestFocus();
				}
			}
		} else {
			h6.b_2 schedule = guideSchedules.b(channelId);
			// A missing schedule logs an error and leaves the guide unchanged.
			if (schedule == null) {
				Timber.e("Can't scroll to current program because schedule not found.");
				return;
			}

			long utcMillis = schedule.b;
			// The scroll target is stored before d is called, whatever d returns.
			GuideState.scrollTarget = schedule;

			Timber.d("Scrolling to " + schedule.f + ", started at " + utcMillis + "");
			// Here the grid is refocused only when d returns false, the reverse of the branch
			// above.
			if (guideSchedules.d(utcMillis)) {
			} else {
				CyneRenGridView gridView = guide2.s();
				if (gridView != null) {
					gridView.d1 = true;
					gridView.requestFocus();
				}
			}
		}
	}
}
