/*
 * Holds small top-level helpers: a nullable cast to AudioDescriptor, string building with a preset
 * buffer size, a mutable property reference made through a reflection factory, and one callback
 * handler.
 */
package app.media

import android.media.AudioDescriptor
import kotlin.jvm.internal.MutablePropertyReference1Impl
import kotlin.jvm.internal.ReflectionFactory
import kotlin.reflect.KMutableProperty1
import util.Callbacks
import r1.Destination

fun Any?.castToAudioDescriptor() = this as AudioDescriptor?
fun Int.stringWithCapacity(value: String) = StringBuilder(this).append(value).toString()
fun createKProperty(
    owner: Class<*>,
    name: String,
    signature: String,
    mask: Int,
    taskFactory: ReflectionFactory
): KMutableProperty1<*, *> =
    taskFactory.mutableProperty1(MutablePropertyReference1Impl(owner, name, signature, mask))

object MiscUtils : Callbacks.Handler {
    // The cast throws unless param1 is a Destination, and the class that is looked up is
    // discarded.
    override fun invoke(param1: Any) {
        (param1 as Destination)::class.java
    }
}
