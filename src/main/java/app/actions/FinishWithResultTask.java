/*
 * Finishes the fragment's activity with result code -1 (Activity.RESULT_OK) and an Intent whose
 * boolean extra "changed" carries the constructor flag.
 */
package app.actions;

import kotlin.Unit;

import timber.log.Timber;

import android.app.Activity;
import android.content.Intent;

public final class FinishWithResultTask implements Runnable {

  public final ResultFragment fragment;
  public final boolean changed;

  public FinishWithResultTask(ResultFragment fragment, boolean changed) {
    this.fragment = fragment;
    this.changed = changed;
  }

  @Override
  public final void run() {
    ResultFragment fragment2 = fragment;
    boolean changed = this.changed;
    try {
      Activity activity = fragment2.getActivity();
      // A fragment with no activity gets null here, and the task then does nothing.
      if (activity != null) {
        Intent intent = new Intent();
        intent.putExtra("changed", changed);
        Unit kotlinUnit = Unit.INSTANCE;
        activity.setResult(-1, intent);
        activity.finish();
        return;
      }
      return;
    } catch (Throwable th) {
      // Any failure is logged and swallowed.
      Timber.e(th, "safeRun %s", th.getMessage());
    }
  }
}
