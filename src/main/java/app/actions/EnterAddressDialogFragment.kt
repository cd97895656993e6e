/*
 * Shows the import dialog with a text field for a server address that is editable only while its
 * check box is ticked. Continuing passes the field and the builder to ServerAddressClickListener,
 * which opens the channel list.
 */
package app.actions

import android.app.Dialog
import android.os.Bundle
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import g8.AppUtils
import prirelor.quasi.tv.R

class EnterAddressDialogFragment : DialogFragment() {
    override fun onCreateDialog(
        savedInstanceState: Bundle?
    ): Dialog =
        layoutInflater.inflate(R.layout.view_enter_address, null).let { inflaterView ->
            val textView = inflaterView.findViewById<EditText>(R.id.editText)
            val checkBox = inflaterView.findViewById<CheckBox>(R.id.enterIpCheckBox)
            // Syncs the field with the check box's initial state, since the listener only reacts
            // to later changes.
            textView.isEnabled = checkBox.isChecked
            checkBox.setOnCheckedChangeListener(EnterIpCheckListener(textView, checkBox))
            AlertDialog.Builder(requireActivity()).let { builder ->
                builder.setTitle(R.string.import_str)
                builder.setMessage(AppUtils.getStringResource(R.string.import_warning))
                builder.setView(inflaterView)
                // The builder is passed so the listener can use its context to start an activity.
                builder.setPositiveButton(R.string.continue_str, ServerAddressClickListener(textView, builder))
                builder.create()
            }
        }
}
