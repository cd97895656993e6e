/*
 * Dialog list listener that maps the clicked position to a ChoiceOption, posts it as a
 * MainMenuClickEvent on the default EventBus and dismisses the dialog.
 */
package app.actions;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.NoSuchElementException;

import app.events.ChoiceOption;
import app.events.MainMenuClickEvent;

public final class EnumChoiceClickListener implements DialogInterface.OnClickListener {

    public final String[] labels;
    public final ArrayList values;

    public EnumChoiceClickListener(String[] labels, ArrayList values) {
        this.labels = labels;
        this.values = values;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        org.greenrobot.eventbus.EventBus eventBus = org.greenrobot.eventbus.EventBus.getDefault();
        // The clicked position picks an entry of values, and that entry's position in labels
        // becomes the index. For example, values ["B","A"], labels ["A","B"] and click 0 give
        // index 1. An entry missing from labels gives -1.
        int index = kotlin.collections.ArraysKt.indexOf(labels, values.get(which));
        // Find the option whose value matches the selected label's index
        for (ChoiceOption option : ChoiceOption.values()) {
            if (option.value == index) {
                eventBus.post(new MainMenuClickEvent(option));
                dialog.dismiss();
                return;
            }
        }
        // Reached when no ChoiceOption has that value; the click then throws and the dialog stays
        // open.
        throw new NoSuchElementException("Array contains no element matching the predicate.");
    }
}
