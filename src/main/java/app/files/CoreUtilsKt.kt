package app.files

import ae.d_2
import ae.h0_2
import android.os.Bundle
import androidx.lifecycle.ViewModel
import fe.e_2
import fe.f_2
import java.io.IOException
import java.io.Reader
import java.io.StringWriter
import java.lang.reflect.Modifier
import ld.d0_2
import ld.l0_2
import ld.w_2
import sb.j_2
import ua.h_2

fun concatArrays(
    first: Array<Any?>,
    vararg rest: Array<Any?>,
): Array<Any?> {
    var length = first.size
    for (array in rest) {
        length += array.size
    }
    // copyOf pads the result with nulls up to the total length, and each later array then fills
    // the slots after the previous one. Sizes 2 and 3 give 5.
    val result = first.copyOf(length)
    var offset = first.size
    for (array in rest) {
        System.arraycopy(array, 0, result, offset, array.size)
        offset += array.size
    }
    return result
}

fun newInstance(
    c: Class<*>,
): ViewModel {
    val noParamsCtor = try {
        c.getDeclaredConstructor()
    } catch (e: NoSuchMethodException) {
        throw RuntimeException("Cannot create an instance of $c", e)
    }
    // Only a public no-argument constructor is accepted; a non-public one is rejected rather than
    // made accessible.
    if (!Modifier.isPublic(noParamsCtor.modifiers)) {
        throw RuntimeException("Cannot create an instance of $c")
    }
    return try {
        noParamsCtor.newInstance() as ViewModel
    } catch (e: InstantiationException) {
        throw RuntimeException("Cannot create an instance of $c", e)
    } catch (e: IllegalAccessException) {
        throw RuntimeException("Cannot create an instance of $c", e)
    }
}

/**
 * getBundle returns null both for an absent key and for a value of another type, so both cases
 * throw IllegalArgumentException.
 */
fun Bundle.requireBundle(key: String): Bundle = requireNotNull(getBundle(key)) {
    "No valid saved state was found for the key '$key'. " +
        "It may be missing, null, or not of the expected type. " +
        "This can occur if the value was saved with a different type " +
        "or if the saved state was modified unexpectedly."
}

@Suppress("UNCHECKED_CAST")
fun handleCoroutineException(context: h_2, exception: Throwable) {
    // Give the exception to every registered handler
    for (handler in e_2.a as List<h0_2>) {
        try {
            handler.handleException(context, exception)
        } catch (t: Throwable) {
            // A failing handler is reported to the current thread
            val reported = if (exception === t) {
                exception
            } else {
                RuntimeException("Exception while trying to handle coroutine exception", t).also { d_2.c(it, exception) }
            }
            val currentThread = Thread.currentThread()
            // A failing handler is reported on its own, and the loop carries on with the remaining
            // handlers.
            currentThread.uncaughtExceptionHandler.uncaughtException(currentThread, reported)
        }
    }
    // Attach the context for diagnostics, then report to the current thread
    try {
        d_2.c(exception, f_2(context))
    } catch (t: Throwable) {
        // Attaching the context is best effort
    }

    // The exception always reaches the current thread's handler, even when every registered
    // handler succeeded.
    Thread.currentThread().let { it.uncaughtExceptionHandler.uncaughtException(it, exception) }
}

/**
 * True when the name is a special one and either the descriptor itself matches with no value parameters,
 * or it is built in and one of the descriptors it overrides matches.
 */
fun hasBuiltinSpecialName(callableMemberDescriptor: vb.b_2): Boolean {
    if (!ec.h_2.d.contains(callableMemberDescriptor.name)) {
        return false
    }
    if (ec.h_2.c.contains(bd.d_2.c(callableMemberDescriptor)) && callableMemberDescriptor.g().isEmpty()) {
        return true
    }
    if (!j_2.A(callableMemberDescriptor)) {
        return false
    }
    return callableMemberDescriptor.n().any { hasBuiltinSpecialName(it) }
}

fun d0_2.isFlexible(): Boolean = M0() is w_2

/**
 * A non-flexible l0_2 is returned as is, and any other kind throws.
 */
fun d0_2.lowerIfFlexible(): l0_2 = when (val unwrapped = M0()) {
    is w_2 -> unwrapped.b
    is l0_2 -> unwrapped
    else -> throw NoWhenBranchMatchedException()
}

@Throws(IOException::class)
fun Reader.readAllText(): String {
    val writer = StringWriter()
    // Reads in chunks of 8192 characters until read returns -1. The reader is left open.
    val buffer = CharArray(8192)
    var read = read(buffer)
    while (read >= 0) {
        writer.write(buffer, 0, read)
        read = read(buffer)
    }
    return writer.toString()
}

/**
 * Adds the values mapped from [keys] to [base]; without a base, a single key gives its value as is
 * and several keys are gathered into a new instance.
 */
fun mergeMapped(base: n3.f_2?, keys: Array<String>?, map: Map<String, n3.f_2?>): n3.f_2? {
    // With no base, an empty keys array also ends in null. With a base, null or empty keys leave
    // it unchanged. A key missing from map passes null to a.
    if (base == null) {
        if (keys == null) {
            return null
        }
        if (keys.size == 1) {
            return map[keys[0]]
        }
        if (keys.size > 1) {
            val merged = n3.f_2()
            for (key in keys) {
                merged.a(map[key])
            }
            return merged
        }
    } else {
        if (keys != null && keys.size == 1) {
            base.a(map[keys[0]])
            return base
        }
        if (keys != null && keys.size > 1) {
            for (key in keys) {
                base.a(map[key])
            }
        }
    }
    return base
}

fun d0_2.upperIfFlexible(): l0_2 = when (val unwrapped = M0()) {
    is w_2 -> unwrapped.c
    is l0_2 -> unwrapped
    else -> throw NoWhenBranchMatchedException()
}
