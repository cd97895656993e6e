/*
 * Dialog button listener that reads the EditText's current text on click and passes it, with the
 * channel, to ChannelNameDialogFragment.saveChannelName.
 */
package app.actions;

import android.content.DialogInterface;
import android.widget.EditText;

import prirelor.quasi.tv.data.database.entity.ChannelEntity;

public final class ChannelRenameClickListener implements DialogInterface.OnClickListener {
    public final ChannelNameDialogFragment presenter;
    public final ChannelEntity channel;
    public final EditText input;

    public ChannelRenameClickListener(ChannelNameDialogFragment presenter, ChannelEntity channel, EditText input) {
        this.presenter = presenter;
        this.channel = channel;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The text is passed as typed, with no trimming or empty check here.
        presenter.saveChannelName(channel, input.getText().toString());
    }
}
