/*
 * The screen the channels presenter drives: it receives the built rows, hides progress, and
 * supplies the fragment hosts.
 */
package app.channels2

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.leanback.widget.Row

interface ChannelsView {
    fun getChildFragmentManager(): FragmentManager
    fun requireActivity(): FragmentActivity
    fun hideProgress()

    fun submitItems(value: List<Row>, isChanged: Boolean)
}
