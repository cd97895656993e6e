package app.actions

import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText

/** The address field of the LAN import dialog is used only while its "enter IP" box is ticked. */
class EnterIpCheckListener(private val editText: EditText, private val checkBox: CheckBox) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        editText.isEnabled = checkBox.isChecked
    }
}
