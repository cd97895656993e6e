/*
 * Supplies values on demand for a few unrelated targets, with the kind given at construction
 * choosing the branch and the cast. Kind 0 reads the "names" string array from a
 * LibraryChooserFragment's arguments. Kinds 1 and 2 delegate to ktor helpers, and any other kind
 * returns a new ShowDao2 over a QuasiDatabase_Impl.
 */
package app.settings;

import kotlin.reflect.KProperty;

import kotlin.jvm.functions.Function0;

import android.os.BaseBundle;

import app.database.dao.ShowDao2;
import prirelor.quasi.tv.data.database.QuasiDatabase_Impl;

import io.ktor.server.netty.NettyApplicationEngine;
import io.ktor.server.request.RequestCookies;

public final class ArgsValueSupplier implements Function0 {
    public final int kind;
    public final Object target;

    public ArgsValueSupplier(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        Object receiver = this.target;
        switch (kind) {
            case 0:
                LibraryChooserFragment fragment = (LibraryChooserFragment) receiver;
                KProperty<Object>[] properties = LibraryChooserFragment.properties;
                BaseBundle args = fragment.getArguments();
                // Both a missing arguments Bundle and a missing "names" key fall through to
                // ra.t_2.a.
                if (args != null) {
                    String[] stringArray = args.getStringArray("names");
                    if (stringArray != null) {
                        return ra.k_2.O(stringArray);
                    }
                }
                return ra.t_2.a;
            case 1:
                return NettyApplicationEngine.d((NettyApplicationEngine) receiver);
            case 2:
                return RequestCookies.b((RequestCookies) receiver);
            default:
                QuasiDatabase_Impl database = (QuasiDatabase_Impl) receiver;
                return new ShowDao2(database);
        }
    }
}
