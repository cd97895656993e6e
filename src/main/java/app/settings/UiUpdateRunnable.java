/*
 * Applies a value to a UI target when run, with the kind choosing the target and value types. Kind
 * 0 puts a login message string into a LinkAccountFragment's description text view. Any other kind
 * sets a Bitmap as a PlayerView's default artwork.
 */
package app.settings;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import androidx.media3.ui.PlayerView;

import logging.Logger;
public final class UiUpdateRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object value;

    public UiUpdateRunnable(int kind, Object obj, Object value) {
        this.kind = kind;
        this.target = obj;
        this.value = value;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object value = this.value;
        Object receiver = this.target;
        switch (kind) {
            case 0:
                LinkAccountFragment fragment = (LinkAccountFragment) receiver;
                String loginMsg = (String) value;
                // Any Throwable from the text update, such as a ClassCastException from the
                // TextView cast, is logged and swallowed, so run returns normally.
                try {
                    ((TextView) fragment.getDescTextView()).setText(loginMsg);
                    return;
                } catch (Throwable th) {
                    Logger.INSTANCE.log("safeRun %s", th, th.getMessage());
                    return;
                }
            // Any kind other than 0 shows the bitmap as the PlayerView's artwork.
            default:
                ((PlayerView) receiver).setDefaultArtwork(new BitmapDrawable(((PlayerView) receiver).getResources(), (Bitmap) value));
                return;
        }
    }
}
