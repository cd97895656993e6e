/*
 * Dialog button listener that passes the stored name and the EditText's current text to
 * PinDialogFragment.sendResult. The text is read at click time, not when the listener is built.
 */
package app.actions;

import android.content.DialogInterface;
import android.widget.EditText;

public final class NameRenameClickListener implements DialogInterface.OnClickListener {
    public final PinDialogFragment presenter;
    public final String name;
    public final EditText input;

    public NameRenameClickListener(PinDialogFragment presenter, String name, EditText input) {
        this.presenter = presenter;
        this.name = name;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        presenter.sendResult(name, input.getText().toString());
    }
}
