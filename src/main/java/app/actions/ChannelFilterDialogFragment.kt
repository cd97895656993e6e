/*
 * Shows the channel-editor filter choices from the filter_menu_items array with the current choice
 * preselected, and hands a pick to FilterClickListener.
 */
package app.actions

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import g8.AppUtils
import prirelor.quasi.tv.R

class ChannelFilterDialogFragment : DialogFragment() {
    override fun onCreateDialog(
        savedInstanceState: Bundle?
    ): Dialog {
        val selectedIndex = arguments?.getInt("selectedIndex") ?: 0

        // If resources are unavailable the list is empty and the dialog shows only its title.
        val filterItems = AppUtils.resources?.getStringArray(R.array.filter_menu_items) ?: arrayOf()

        return AlertDialog.Builder(requireActivity()).let { builder ->
            builder.setTitle(AppUtils.getStringResource(R.string.filter))
            builder.setSingleChoiceItems(filterItems, selectedIndex, FilterClickListener())

            builder.create()
        }
    }
}
