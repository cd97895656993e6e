package app.actions

import android.content.DialogInterface

/** The warning's Cancel: closes the dialog and keeps the channels. */
class NoChannelsTask : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = dialog.dismiss()
}
