/*
 * Supplies a value on demand, with the constructor fixing the kind. A ServerChooserFragment gives
 * kind 0, which reads the server type from its arguments. Any other object gives kind 1, which
 * passes a byte array to FormDslKt.g.
 */
package app.settings;

import kotlin.jvm.functions.Function0;

import android.os.BaseBundle;

import io.ktor.client.request.forms.FormDslKt;

public final class ServerTypeSupplier implements Function0 {
    public final int kind;
    public final Object target;

    public ServerTypeSupplier(ServerChooserFragment serverChooserFragment) {
        this.kind = 0;
        this.target = serverChooserFragment;
    }

    public ServerTypeSupplier(Object data) {
        this.kind = 1;
        // Casting here makes an argument that is not a byte array fail in the constructor rather
        // than later in invoke.
        this.target = (byte[]) data;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        Object receiver = this.target;
        switch (kind) {
            case 0:
                ServerChooserFragment fragment = (ServerChooserFragment) receiver;
                BaseBundle args = fragment.getArguments();
                String str = null;
                if (args != null) {
                    String string = args.getString("serverType");
                    if (string != null) {
                        str = string;
                    }
                }
                // Falls back to an empty string when the arguments or the "serverType" key are
                // missing, so invoke never returns null here.
                return str == null ? "" : str;
            default:
                return FormDslKt.g((byte[]) receiver);
        }
    }
}
