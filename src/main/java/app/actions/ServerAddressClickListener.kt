/*
 * Turns the typed server address into a launch of ChannelListActivity, adding it as the "server"
 * extra only when the field is enabled and not blank.
 */
package app.actions

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import prirelor.quasi.tv.ui.channels.ChannelListActivity
import app.settings2.AppSettings

class ServerAddressClickListener(
    private val editText: EditText,
    private val builder: AlertDialog.Builder
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        // A disabled or blank field gives a null bundle, so the activity starts with only the mode
        // extra.
        val bundle = editText.text.toString().takeIf { editText.isEnabled && !it.isBlank() }?.let { serverString ->
            if (':' !in serverString) {
                Bundle().also { it.putString("server", "$serverString:${AppSettings.webAdminPort}") }
            } else { Bundle().also { it.putString("server", serverString) } }
        }
        // Uses the builder's context because the listener holds no other.
        builder.context.let {
            it.startActivity(
                Intent(it, ChannelListActivity::class.java)
                    .let { intent -> intent.putExtra("channelEditActionMode", 4); intent }
                    .let { intent -> bundle?.let { intent.putExtras(it) } ?: intent }
            )
        }
    }
}
