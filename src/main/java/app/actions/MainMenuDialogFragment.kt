/*
 * Offers only the main menu entries the caller has not already added, passing both the full array
 * and the filtered list to EnumChoiceClickListener.
 */
package app.actions

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import g8.AppUtils as ResourcesHolder
import prirelor.quasi.tv.R

class MainMenuDialogFragment : DialogFragment() {
    override fun onCreateDialog(
        savedInstanceState: Bundle?
    ): Dialog {
        return AlertDialog.Builder(requireActivity()).let { builder ->

            val allMainMenuItems = ResourcesHolder.resources?.getStringArray(R.array.main_menu_items) ?: arrayOf()
            val existingMenuItems = arguments?.getStringArrayList("menu")?.toSet() ?: setOf()
            // Example: all items A, B, C with menu [B] shows A and C, so a tap on index 1 refers
            // to C in the filtered list, not in the full array.
            val newMenuItems = allMainMenuItems.filter { !existingMenuItems.contains(it) }

            builder.setItems(newMenuItems.toTypedArray(), EnumChoiceClickListener(allMainMenuItems, ArrayList(newMenuItems)))

            builder.create()
        }
    }
}
