/*
 * Stores the tapped filter index in settings under "channelEditor_filter", the index
 * ChannelFilterDialogFragment preselects from its arguments, and then closes the dialog.
 */
package app.actions

import android.content.DialogInterface
import androidx.core.content.edit
import prefs.SettingsHolder
class FilterClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        SettingsHolder.settings.edit {
            putInt("channelEditor_filter", i)
        }
        di.dismiss()
    }
}
