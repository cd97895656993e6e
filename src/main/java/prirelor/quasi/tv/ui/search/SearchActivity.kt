/*
 * Hosts the search fragment from activity_search and hands the channel read from the intent extras
 * to its presenter as the target for added items.
 */
package prirelor.quasi.tv.ui.search

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import prirelor.quasi.tv.R
import app.database2.channelFromBundle

class SearchActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        // Without extras, or if the fragment or its presenter is missing, nothing is set.
        intent.extras?.let { bundle ->
            val channel = channelFromBundle(bundle)
            (supportFragmentManager.findFragmentById(R.id.searchFragment) as? QuasiSearchFragment)?.run {
                presenter?.selectedChannel = channel
            }
        }
    }
}
