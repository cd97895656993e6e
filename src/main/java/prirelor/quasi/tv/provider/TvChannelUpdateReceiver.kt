/*
 * On any broadcast, on Android O and later, enqueues a one-time TvChannelUpdateWorker run as
 * unique work. REPLACE cancels an earlier pending or running request with the same name, so a
 * burst of broadcasts leaves only the latest run.
 */
package prirelor.quasi.tv.provider

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

class TvChannelUpdateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            OneTimeWorkRequest.Builder(TvChannelUpdateWorker::class.java)
                .build().let { request ->
                    WorkManager.getInstance(context).enqueueUniqueWork(
                        "quasitv_channel_update_work", ExistingWorkPolicy.REPLACE, request
                    )
                }
        }
    }
}
