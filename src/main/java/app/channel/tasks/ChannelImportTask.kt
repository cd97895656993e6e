/*
 * Checks an incoming batch of channel entities against a channel limit and hands what remains to
 * the import dialog. Over the limit, it shows an upgrade dialog instead. Otherwise it drops
 * duplicates, sorts by name, stores the list in the dialog's shared map under a random key and
 * passes only that key. If nothing remains, it opens an error screen.
 */
package app.channel.tasks

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import app.actions.ChannelImportDialogFragment
import app.actions.UpgradeDialogFragment
import prirelor.quasi.tv.R
import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.data.database.entity.ChannelEntity
import prirelor.quasi.tv.ui.channels.ChannelsPresenter
import app.settings2.AppSettings
import g8.AppUtils.getStringResource
import g8.startErrorActivity
import java.util.UUID

class ChannelImportTask(private val presenter: ChannelsPresenter,
                        private val channels: List<ChannelEntity>,
                        private val manager: FragmentManager) : Runnable {

    override fun run() {
        val context = presenter.context

        // The count loads the full stored list. With isSyncActive false, 8 stored plus 3 incoming
        // is 11, which exceeds 10 and opens the upgrade dialog, while 7 plus 3 passes.
        val dbSize = QuasiDatabase.getInstance(context).getChannelDao().getChannelList().size
        // Without the unlimited channels upgrade, at most 10 channels can be added
        if (!AppSettings.isSyncActive() && (dbSize + channels.size) > 10) {
            val dialog = UpgradeDialogFragment()
            val args = Bundle()
            args.putString("productId", "prirelor.quasitv.unlimited_channels")
            dialog.arguments = args
            dialog.show(manager, "UpgradeDialogFragment")
        } else {
            // Skip new channels (id -1) whose name already exists
            val toAppend = channels.filter { channel ->
                val exists = QuasiDatabase.getInstance(context)
                    .getChannelDao()
                    .getChannelByName(channel.name) != null
                // A name match drops only entries with id -1, so a channel with a stored id such
                // as 5 is kept even if its name already exists.
                return@filter !exists || channel.id != -1L
            }.sortedWith(ChannelNameComparator())

            if (toAppend.isNotEmpty()) {
                val cache = ChannelImportDialogFragment.channels
                // Clearing first leaves a single entry, so the dialog finds only this batch under
                // the key it receives.
                cache.clear()
                val uuid = UUID.randomUUID().toString()
                cache[uuid] = toAppend
                val dialog = ChannelImportDialogFragment()
                val args = Bundle()
                args.putString("uuid", uuid)
                dialog.arguments = args
                dialog.show(manager, "ChannelImportDialogFragment")
            } else {
                context.startErrorActivity(
                    getStringResource(R.string.channel_already_exists),
                        true)
            }
        }
    }
}
