/*
 * Asks for a PIN and reports it back through the fragment result API. The "id" argument serves as
 * the request key, and both the login button and the keyboard action receive it together with the
 * text box.
 */
package app.actions

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.database2.EditorActionAdapter
import g8.AppUtils
import prirelor.quasi.tv.R

class PinDialogFragment : DialogFragment() {
    override fun onCreateDialog(
        savedInstanceState: Bundle?
    ): Dialog {
        // May be null, in which case sendResult posts nothing.
        val id = arguments?.getString("id")
        val dialogView = layoutInflater.inflate(R.layout.view_pin_text, null)
        val textBox = dialogView.findViewById<EditText>(R.id.editText)

        return AlertDialog.Builder(requireActivity()).let { builder ->
                builder.setTitle(AppUtils.getStringResource(R.string.enter_pin))
                builder.setView(dialogView)

                builder.setPositiveButton(R.string.login, NameRenameClickListener(this, id, textBox))
                builder.setNegativeButton(R.string.cancel, NoOpClickListener())

            builder.create().let { alertDialog ->
                    textBox.setOnEditorActionListener(EditorActionAdapter(NameRenameConfirmAction(this, id, textBox, alertDialog)))
                    alertDialog
            }
        }
    }

    fun sendResult(requestKey: String?, pin: String) {
        if (requestKey != null) {
            parentFragmentManager.setFragmentResult(requestKey, Bundle().apply {
                // Only the String.hashCode of the PIN is sent, as decimal text: "1234" gives
                // "1509442".
                putString("pin", pin.hashCode().toString())
            })
        }
    }

}
