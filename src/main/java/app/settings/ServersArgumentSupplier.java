/*
 * Supplies a value on demand, with the kind fixed at construction choosing the branch and the
 * target's type. Kind 0 rebuilds the server list passed to a ServerChooserFragment as JSON. Kind 1
 * calls reportFullyDrawn on its target and returns null, and other kinds delegate to PartData.a.
 */
package app.settings;

import kotlin.jvm.functions.Function0;

import android.os.BaseBundle;

import g8.AppUtils;
import prirelor.quasi.tv.data.database.entity.ServerEntity;

import io.ktor.http.content.PartData;

import java.util.List;

public final class ServersArgumentSupplier implements Function0 {
    public final int kind;
    public final Object target;

    public ServersArgumentSupplier(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        Object receiver = this.target;
        switch (kind) {
            case 0:
                ServerChooserFragment fragment = (ServerChooserFragment) receiver;
                BaseBundle args = fragment.getArguments();
                List list = null;
                if (args != null) {
                    String string = args.getString("servers");
                    if (string != null) {
                        // Decodes the "servers" JSON into ServerEntity objects; a missing Bundle,
                        // a missing key or a null parse result each end in ra.t_2.a.
                        List parsed = (List) AppUtils.listSerializerFor(ServerEntity.class).fromJson(string);
                        if (parsed != null) {
                            list = parsed;
                        }
                    }
                }
                return list == null ? ra.t_2.a : list;
            case 1:
                c.i activity = (c.i) receiver;
                int flags = c.i.A;
                activity.reportFullyDrawn();
                return null;
            default:
                return PartData.a((PartData) receiver);
        }
    }
}
