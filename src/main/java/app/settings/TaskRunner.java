package app.settings;

import androidx.leanback.app.GuidedStepSupportFragment;

import kotlin.reflect.KProperty;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Trace;

import app.sync2.SyncClient;
import app.sync2.SyncSocketConnector;
import prirelor.quasi.tv.ui.MainActivity;

import java.nio.MappedByteBuffer;

/**
 * Runs one action chosen by kind. The target must be the type that kind casts to.
 */
public final class TaskRunner implements Runnable {
    public final int kind;
    public final Object target;

    public TaskRunner(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainMenuFragment fragment = (MainMenuFragment) this.target;
                KProperty<Object>[] properties = MainMenuFragment.properties;
                GuidedStepSupportFragment.add(fragment.getParentFragmentManager(), new SettingsFragment());
                break;
            case 1:
                ((d0.h_2.c_2) this.target).getClass();
                break;
            case 2:
                i2.t_2.d_2.c((i2.t_2.d_2) this.target);
                break;
            case 3:
                ae.g_2.m(new SyncSocketConnector((SyncClient) this.target, null));
                break;
            case 4:
                MainActivity mainActivity = (MainActivity) this.target;
                int i = MainActivity.ZERO;
                mainActivity.update();
                break;
            default:
                // Builds the emoji typeface from the fetched font and reports the result to the waiting callback
                androidx.emoji2.text.g_2.b_2 loader = (androidx.emoji2.text.g_2.b_2) this.target;
                // Stops before any font work if h is already null. It is read under the d lock, as
                // every later access is.
                synchronized (loader.d) {
                    if (loader.h == null) {
                        return;
                    }
                }
                try {
                    i0.m_2 fontInfo = loader.d();
                    int result = fontInfo.f;
                    if (result == 2) {
                        synchronized (loader.d) {
                        }
                    }
                    // Any nonzero result ends in the catch below, which reports the failure to the
                    // callback.
                    if (result != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + result + ")");
                    }
                    androidx.emoji2.text.h_2 metadataRepo;
                    try {
                        int traceApi = h0.l_2.a;
                        // Each beginSection has its endSection in a finally, so trace sections
                        // stay balanced when building throws.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        androidx.emoji2.text.g_2.a_2 fontProviderHelper = loader.c;
                        Context context = loader.a;
                        fontProviderHelper.getClass();
                        i0.m_2[] fonts = new i0.m_2[]{fontInfo};
                        e0.n_2 typefaceCompatImpl = e0.g_2.a;
                        Trace.beginSection(n4.a_2.c("TypefaceCompat.createFromFontInfo"));
                        Typeface typeface;
                        try {
                            typeface = e0.g_2.a.b(context, fonts, 0);
                        } finally {
                            Trace.endSection();
                        }
                        MappedByteBuffer buffer = e0.o_2.d(loader.a, fontInfo.a);
                        // Both the mapped font file and the typeface are required. If either is
                        // missing, the load fails.
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            metadataRepo = new androidx.emoji2.text.h_2(typeface, ge.a_2.d(buffer));
                        } finally {
                            Trace.endSection();
                        }
                    } finally {
                        Trace.endSection();
                    }
                    // The callback is read again under the lock, because the font work ran without
                    // holding it.
                    synchronized (loader.d) {
                        androidx.emoji2.text.d_2.i callback = loader.h;
                        if (callback != null) {
                            callback.b(metadataRepo);
                        }
                    }
                    // b() runs after both success and failure.
                    loader.b();
                } catch (Throwable th) {
                    synchronized (loader.d) {
                        androidx.emoji2.text.d_2.i callback = loader.h;
                        if (callback != null) {
                            callback.a(th);
                        }
                    }
                    loader.b();
                }
                break;
        }
    }
}
