/*
 * Shows the channel list layout and passes intent extras to the fragment's presenter: an edit-mode
 * integer, plus a server string used as the search query when that key is present.
 */
package prirelor.quasi.tv.ui.channels

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import prirelor.quasi.tv.R

class ChannelListActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_channel_list)

        val localIntent = intent

        if (localIntent != null) {
            val extras = localIntent.extras

            if (extras != null) {
                // Without the extra, the mode defaults to 3; the safe casts skip the update if the
                // fragment or its presenter is absent.
                val channelListAction = extras.getInt("channelEditActionMode", 3)

                (supportFragmentManager.findFragmentById(R.id.channelListFragment) as? ChannelListFragment)?.presenter?.mode = channelListAction

                // Only the key's presence is checked, so a null value still sets searchQuery to
                // null.
                if (extras.containsKey("server")) {
                    (supportFragmentManager.findFragmentById(R.id.channelListFragment) as? ChannelListFragment)?.presenter?.apply {
                        searchQuery = extras.getString("server")
                    }
                }
            }
        }
    }
}
