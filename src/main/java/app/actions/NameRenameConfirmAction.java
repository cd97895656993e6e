/*
 * Function0 action that sends the stored name and the EditText's current text to
 * PinDialogFragment.sendResult, then dismisses the given AlertDialog and returns Unit.INSTANCE.
 */
package app.actions;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

import android.widget.EditText;

public final class NameRenameConfirmAction implements Function0 {
    public final PinDialogFragment presenter;
    public final String name;
    public final EditText input;
    public final androidx.appcompat.app.AlertDialog dialog;

    public NameRenameConfirmAction(PinDialogFragment presenter, String name, EditText input, androidx.appcompat.app.AlertDialog dialog) {
        this.presenter = presenter;
        this.name = name;
        this.input = input;
        this.dialog = dialog;
    }

    @Override
    public final Object invoke() {
        presenter.sendResult(name, input.getText().toString());
        // The dialog is closed only after sendResult returns; if that call throws, the dialog
        // stays open.
        dialog.dismiss();
        return Unit.INSTANCE;
    }
}
