/*
 * Kotlin Function0 form of the channel rename: invoke saves the EditText's text for the channel
 * through ChannelNameDialogFragment.saveChannelName, then dismisses the given AlertDialog.
 */
package app.actions;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

import android.widget.EditText;

import prirelor.quasi.tv.data.database.entity.ChannelEntity;

public final class ChannelRenameConfirmAction implements Function0 {
    public final ChannelNameDialogFragment presenter;
    public final ChannelEntity channel;
    public final EditText input;
    public final androidx.appcompat.app.AlertDialog dialog;

    public ChannelRenameConfirmAction(ChannelNameDialogFragment presenter, ChannelEntity channel, EditText input, androidx.appcompat.app.AlertDialog dialog) {
        this.presenter = presenter;
        this.channel = channel;
        this.input = input;
        this.dialog = dialog;
    }

    @Override
    public final Object invoke() {
        presenter.saveChannelName(channel, input.getText().toString());
        // Unlike the button listener, this action closes the dialog itself, and only after
        // saveChannelName returns. It returns Unit.INSTANCE because Function0 must yield a value.
        dialog.dismiss();
        return Unit.INSTANCE;
    }
}
