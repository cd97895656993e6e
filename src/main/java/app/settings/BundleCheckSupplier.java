/*
 * Supplies a value on demand for one target, with the kind fixed at construction choosing the
 * branch and the cast. Kind 0 tells whether a LibraryChooserFragment was given no selection. Kinds
 * 1, 2 and the default delegate to ktor helpers for a multipart file item, a pre-compressed
 * response and a Netty request.
 */
package app.settings;

import kotlin.reflect.KProperty;

import kotlin.jvm.functions.Function0;

import android.os.BaseBundle;

import io.ktor.http.content.MultipartJvmKt;
import io.ktor.http.content.PartData;
import io.ktor.server.http.content.PreCompressedResponse;
import io.ktor.server.netty.NettyApplicationRequest;

public final class BundleCheckSupplier implements Function0 {
    public final int kind;
    public final Object target;

    public BundleCheckSupplier(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        String[] stringArray;
        int kind = this.kind;
        Object receiver = this.target;
        switch (kind) {
            case 0:
                LibraryChooserFragment fragment = (LibraryChooserFragment) receiver;
                KProperty<Object>[] properties = LibraryChooserFragment.properties;
                BaseBundle args = fragment.getArguments();
                // True when the arguments are absent, "selectedKeys" is absent, or it holds zero
                // entries; for example, ["movies"] yields false.
                return Boolean.valueOf(args == null || (stringArray = args.getStringArray("selectedKeys")) == null || stringArray.length == 0);
            case 1:
                return MultipartJvmKt.a((PartData.FileItem) receiver);
            case 2:
                return PreCompressedResponse.b((PreCompressedResponse) receiver);
            default:
                return NettyApplicationRequest.b((NettyApplicationRequest) receiver);
        }
    }
}
