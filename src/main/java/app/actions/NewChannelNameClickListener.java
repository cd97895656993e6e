/*
 * Dialog button listener that passes the EditText's current text to
 * ChannelNameDialogFragment.saveChannelName with a null channel, where the rename listeners pass
 * an existing ChannelEntity.
 */
package app.actions;

import android.content.DialogInterface;
import android.widget.EditText;

public final class NewChannelNameClickListener implements DialogInterface.OnClickListener {
    public final ChannelNameDialogFragment presenter;
    public final EditText input;

    public NewChannelNameClickListener(ChannelNameDialogFragment presenter, EditText input) {
        this.presenter = presenter;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        presenter.saveChannelName(null, input.getText().toString());
    }
}
