/*
 * On any dialog click, reads the shared CacheHolder.cache map into a local and takes no further
 * action.
 */
package app.actions;

import android.content.DialogInterface;

import java.util.LinkedHashMap;

public final class MapReadClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        LinkedHashMap cache = CacheHolder.cache;
    }
}
