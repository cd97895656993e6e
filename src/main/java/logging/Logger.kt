/*
 * Sends every message to android.util.Log under one tag: the many names are aliases that forward
 * to d, info, w or e, and every formatted form ends in error(format, t, args).
 */
package logging

import android.util.Log

/**
 * The app's logger: writes to android.util.Log under one tag. The formatted forms take a format
 * string, the throwable, and the format's arguments.
 */
object Logger {
    /**
     * Every line carries this tag, so filtering logcat by it shows all of the logger's output.
     */
    private const val TAG = "QuasiTV"

    /**
     * Both properties return the object itself, for callers that expect an instance.
     */
    @JvmStatic val instance: Logger get() = this
    @JvmStatic val logger: Logger get() = this

    @JvmStatic fun d(message: String) { Log.d(TAG, message) }
    @JvmStatic fun debug(message: String) = d(message)
    @JvmStatic fun info(message: String) { Log.i(TAG, message) }
    @JvmStatic fun w(message: String) { Log.w(TAG, message) }
    @JvmStatic fun warn(message: String) = w(message)
    @JvmStatic fun e(message: String) { Log.e(TAG, message) }
    @JvmStatic fun e(t: Throwable) { Log.e(TAG, t.message, t) }
    @JvmStatic fun error(message: String) = e(message)
    @JvmStatic fun error(t: Throwable) = e(t)
    /**
     * The format is applied before logging: error("%s failed", t, "sync") logs "sync failed" with
     * t's stack trace, and a specifier without an argument throws before anything is logged.
     */
    @JvmStatic fun error(format: String, t: Throwable, vararg args: Any?) { Log.e(TAG, format.format(*args), t) }
    @JvmStatic fun log(t: Throwable) = e(t)
    @JvmStatic fun log(format: String, t: Throwable, vararg args: Any?) = error(format, t, *args)
    @JvmStatic fun logError(format: String, t: Throwable, vararg args: Any?) = error(format, t, *args)
    @JvmStatic fun logFormat(format: String, t: Throwable, vararg args: Any?) = error(format, t, *args)
    @JvmStatic fun errorFormatted(format: String, t: Throwable, vararg args: Any?) = error(format, t, *args)
    @JvmStatic fun exception(t: Throwable) = e(t)
    @JvmStatic fun exception(format: String, t: Throwable, vararg args: Any?) = error(format, t, *args)
}
