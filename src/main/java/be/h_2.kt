/*
 * Creates asynchronous Handlers for a Looper. It uses createAsync on API 28 and above, and the
 * hidden three-argument constructor below that. At class load it also builds an f_2 on the main
 * looper.
 */
package be

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

class h_2 {
    companion object {
        @Volatile
        private var choreographer: Choreographer? = null

        init {
            // Builds the main-looper dispatcher once; a failure is ignored.
            runCatching { f_2(a(Looper.getMainLooper()), false) }.getOrNull()
        }

        @JvmStatic
        fun a(looper: Looper): Handler {
            // createAsync is public from API 28 and is invoked here through reflection.
            if (Build.VERSION.SDK_INT >= 28) {
                return Handler::class.java.getDeclaredMethod(
                    "createAsync", Looper::class.java).invoke(null, looper) as Handler
            }
            // Before API 28, true is passed as the async flag to the hidden constructor; if that
            // constructor is missing, a plain synchronous Handler is returned instead.
            val declaredConstructor = try {
                Handler::class.java.getDeclaredConstructor(
                    Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType
                )
            } catch (e: NoSuchMethodException) {
                return Handler(looper)
            }
            return declaredConstructor.newInstance(looper, null, true)
        }
    }
}
