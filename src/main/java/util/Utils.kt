/*
 * Collects unrelated helpers: cancellation exceptions, byte-range comparison and bounds checks,
 * child view search, a shared single-thread executor, Kotlin descriptor lookups and int-to-hex
 * text. Only backgroundExecutor is shared state, filled by getBackgroundExecutor on first call.
 */
package util

import android.view.View
import android.view.ViewGroup
import hex.HexDigits
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ClassifierDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.DeclarationDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ModuleDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.PackageFragmentDescriptor
import kotlin.reflect.jvm.internal.impl.incremental.components.NoLookupLocation.FROM_BUILTINS
import kotlin.reflect.jvm.internal.impl.name.FqName

/**
 * Public and mutable; if it is set to null, the getter below creates a new executor.
 */
var backgroundExecutor: ExecutorService? = null

public inline fun createCancellationException(s: String?, cause: Throwable?): CancellationException {
    val ce = CancellationException(s)
    // The cause is attached after construction because this constructor takes only a message.
    ce.initCause(cause)
    return ce
}

fun ByteArray.regionMatches(thisOffset: Int, otherOffset: Int, count: Int, other: ByteArray): Boolean {
    // A count of zero or less gives true. Offsets are not bounds-checked, so reading past either
    // array throws ArrayIndexOutOfBoundsException.
    for (i in 0..count - 1) {
        if (this[i + thisOffset] != other[i + otherOffset]) return false
    }
    return true
}

internal fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
    // OR-ing the two values is negative if either one is, and the subtraction avoids overflowing
    // offset + byteCount. For example, size 10, offset 4 and byteCount 7 fail because 6 < 7.
    if ((offset or byteCount) < 0L || offset > size || size - offset < byteCount) {
        throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
    }
}

// Searches the subtrees of the direct children only, not the view itself.
fun View?.findViewByIdRecursive(id: Int): View? {
    // A null or non-ViewGroup receiver gives null; the first match in child order wins.
    if (this is ViewGroup) {
        for (i in 0..this.getChildCount() - 1) {
            val v = this.getChildAt(i)
            var v2 = v.findViewById<View>(id)
            if (v2 != null) {
                return v2
            }
        }
    }
    return null
}

/**
 * The lock makes the null check and the creation atomic, so concurrent first calls share one
 * executor.
 */
@Synchronized
fun getBackgroundExecutor(): Executor {
    if (backgroundExecutor == null) {
        backgroundExecutor = Executors.newSingleThreadExecutor(NamedThreadFactory("ExoPlayer:BackgroundExecutor"))
    }
    return backgroundExecutor!!
}

// Walks up the containers until the one placed directly in a package fragment.
internal fun DeclarationDescriptor.findEnclosingClass(): ClassifierDescriptor? {
    val containingDeclaration = this.containingDeclaration
    // A member of nested class Outer.Inner recurses past Inner and yields Outer. A top-level
    // function yields null, because recursion reaches its package fragment.
    return if (containingDeclaration != null && this !is PackageFragmentDescriptor) {
        if (containingDeclaration.containingDeclaration !is PackageFragmentDescriptor) containingDeclaration.findEnclosingClass() else containingDeclaration as? ClassifierDescriptor
    } else {
        null
    }
}

fun ModuleDescriptor.findClassByFqName(fqName: FqName): ClassDescriptor? {
    val topLevelClassIsID = FROM_BUILTINS

    val className = fqName.toUnsafe()

    if (!className.isRoot) {
        val packageDescriptor = this.getPackage(fqName.parent()).memberScope

        val name = className.shortName()

        val classifier = packageDescriptor.getContributedClassifier(name, topLevelClassIsID)

        val descriptor:ClassDescriptor? = classifier as? ClassDescriptor

        if (descriptor != null) {
            return descriptor
        }

        // Not a top-level class: look it up as a nested class of its parent
        val containerClassName = fqName.parent()
        // Otherwise the parent name is resolved as a class, recursively, and the short name is
        // looked up among its inner classes. For example, a.b.C.D first fails as class D in
        // package a.b.C, then D is found inside class C.
        val container = findClassByFqName(containerClassName)
        val containedClass = container?.unsubstitutedInnerClassesScope
        val containedDescriptor : ClassifierDescriptor? = if(container != null && containedClass != null){
            val nestedName = className.shortName()
            containedClass?.getContributedClassifier(nestedName, topLevelClassIsID)
        } else {
            null
        }

        if(containedDescriptor != null && containedDescriptor is ClassDescriptor) {
            val nestedDescriptor = containedDescriptor as ClassDescriptor
            return nestedDescriptor
        }
    }

   return null
}

public fun Int.toHexString(): String
{
    // Without this case, every position would be skipped and the result would be empty, since idx
    // would be 8.
    if(this == 0) {
        return "0"
    }
    val chars: CharArray = HexDigits.CHARS
    // The 0xf mask keeps one nibble after each shift, so a negative value still gives all eight
    // digits despite the arithmetic shift.
    val c0 = chars[(this shr 28) and 0xf]
    val c1 = chars[(this shr 24) and 0xf]
    val c2 = chars[(this shr 20) and 0xf]
    val c3 = chars[(this shr 16) and 0xf]
    val c4 = chars[(this shr 12) and 0xf]
    val c5 = chars[(this shr 8) and 0xf]
    val c6 = chars[(this shr 4) and 0xf]
    val c7 = chars[(this shr 0) and 0xf]

    val arr: CharArray = charArrayOf(c0, c1, c2, c3, c4, c5, c6, c7)
    // Skip leading zeros
    var idx = (0 until 8).firstOrNull { arr[it] != '0' } ?: 8

    return arr.concatToString(idx, 8)
}
