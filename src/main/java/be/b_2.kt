/*
 * Exception handler that acts only on API levels 26 and 27, where it passes the exception to the
 * thread's uncaught-exception pre-handler. It finds that pre-handler through reflection on Thread.
 */
package be

import ae.h0_2
import android.os.Build
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import ua.a_2
import ua.h_2

class b_2 : a_2(h0_2.a_2), h0_2 {
    @Volatile
    private var _preHandler: Any? = this

    override fun handleException(context: h_2, exception: Throwable) {
        if (Build.VERSION.SDK_INT in 26..27) {
            val current = _preHandler
            // The lookup runs only once. A failed lookup, or a method that is not both public and
            // static, caches null, so later calls skip the pre-handler.
            val handler: Method? = if (current !== this) current as Method?
            else (try {
                Thread::class.java.getDeclaredMethod("getUncaughtExceptionPreHandler").takeIf {
                    Modifier.isPublic(it.modifiers) && Modifier.isStatic(it.modifiers)
                }
            } catch (e: Throwable) {
                null
            }).also { _preHandler = it }
            (handler?.invoke(null) as? Thread.UncaughtExceptionHandler)?.uncaughtException(
                Thread.currentThread(),
                exception
            )
        }
    }
}
