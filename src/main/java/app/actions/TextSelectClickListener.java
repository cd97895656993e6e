/*
 * On the default EventBus, posts a TextEvent carrying the text fixed at construction, whichever
 * dialog button or item was clicked.
 */
package app.actions;

import android.content.DialogInterface;

import app.events.TextEvent;

public final class TextSelectClickListener implements DialogInterface.OnClickListener {

    public final String text;

    public TextSelectClickListener(String text) {
        this.text = text;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        org.greenrobot.eventbus.EventBus.getDefault().post(new TextEvent(text));
    }
}
