/*
 * Writes a v5.c_2 drawable's byte buffer straight to a file through the k_2 contract: c returns
 * true on success and false on an IOException, and b returns c_2.SOURCE unconditionally. The
 * companion object holds static helpers that share no state with the encoder or with each other.
 * They format an array slice, walk a big-endian font table directory into an embedded
 * little-endian table, null out an array range, binary-search a segment directory, and run a block
 * in place, turning its outcome into a return value or a thrown error.
 */
package gif.encode

import ae.n2_2
import ae.w0_2
import ae.x_2
import ae.z1_2
import android.util.Log
import fe.y_2
import app.functions.p_2
import i5.c_2
import i5.h_2
import i5.k_2
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import kotlin.jvm.internal.g0_2
import of.t_2
import ra.e_2
import t0.b_2

class GifDrawableEncoder : k_2<v5.c_2> {

    override fun c(resource: k5.x_2<v5.c_2>, file: File, options: h_2): Boolean {
        val drawable: v5.c_2 = resource.get()
        try {
            // asReadOnlyBuffer shares the bytes but has its own position and limit, so writing the
            // file never moves the drawable's buffer position.
            e6.a_2.d(drawable.a.a.a.d.asReadOnlyBuffer(), file)
        } catch (e: IOException) {
            // Level 5 is Log.WARN, so the warning is printed only when that level is enabled for
            // the tag; the failure still returns false either way.
            if (Log.isLoggable("GifEncoder", 5)) {
                Log.w("GifEncoder", "Failed to encode GIF drawable data", e)
            }
            return false
        }
        return true
    }

    override fun b(options: h_2): c_2 {
        return c_2.SOURCE
    }

    companion object {

        @JvmStatic
        fun subarrayToString(array: Array<Any?>, offset: Int, length: Int, thisCollection: e_2<*>): String {
            // Capacity is only a first guess of about three characters per element plus the
            // brackets; the builder grows if elements are longer, and a length of 0 yields "[]".
            val builder = StringBuilder(length * 3 + 2)
            builder.append("[")
            for (index in 0 until length) {
                if (index > 0) {
                    builder.append(", ")
                }
                val element = array[offset + index]
                // Identity comparison, so a collection that holds itself prints a marker instead
                // of calling its own toString again; for example offset 2, length 2 over [a, b, c,
                // d] gives "[c, d]".
                if (element === thisCollection) {
                    builder.append("(this Collection)")
                } else {
                    builder.append(element)
                }
            }
            return builder.append("]").toString()
        }

        // Locates the 'meta' table of the font and returns its 'Emji'/'emji' entry as a table
        @JvmStatic
        @Throws(IOException::class)
        fun readMetadata(mappedBuffer: MappedByteBuffer): b_2 {
            // Works on a duplicate so the position moves and the byte order switch below never
            // touch the caller's buffer.
            val buffer = mappedBuffer.duplicate()
            buffer.order(ByteOrder.BIG_ENDIAN)
            buffer.position(buffer.position() + 4)
            // Table count is an unsigned 16-bit value, and more than 100 tables is treated as
            // unreadable.
            val tableCount = buffer.short.toInt() and 0xffff
            if (tableCount > 100) {
                throw IOException("Cannot read metadata.")
            }
            buffer.position(buffer.position() + 6)
            var metaOffset = -1L
            // Each directory record is 16 bytes: the tag, 4 skipped bytes, the table offset read
            // as unsigned, and 4 more skipped bytes.
            for (index in 0 until tableCount) {
                val tag = buffer.int
                buffer.position(buffer.position() + 4)
                val offset = buffer.int.toLong() and 0xffffffffL
                buffer.position(buffer.position() + 4)
                if (tag == 1835365473) {
                    metaOffset = offset
                    break
                }
            }
            if (metaOffset != -1L) {
                // The offset is absolute, so the buffer moves forward by its distance from the
                // current position.
                val skip = (metaOffset - buffer.position()).toInt()
                buffer.position(buffer.position() + skip)
                buffer.position(buffer.position() + 12)
                // The entry count is unsigned, and each entry holds a tag, an offset relative to
                // the start of the table, and a third int that is read and discarded.
                val entryCount = buffer.int.toLong() and 0xffffffffL
                var entry = 0
                while (entry < entryCount) {
                    val tag = buffer.int
                    val offset = buffer.int.toLong() and 0xffffffffL
                    buffer.int
                    if (tag != 1164798569 && tag != 1701669481) {
                        entry++
                        continue
                    }
                    buffer.position((offset + metaOffset).toInt())
                    val metadata = b_2()
                    // Data inside the matched entry is read little-endian, unlike the big-endian
                    // directory above.
                    buffer.order(ByteOrder.LITTLE_ENDIAN)
                    // The absolute getInt reads the root offset without moving the position. For
                    // example, with the position at 1000 and a root offset of 12, the table is at
                    // 1012; if the int stored there is 8, field b becomes 1004 and c is the first
                    // 16-bit value at 1004.
                    val rootOffset = buffer.getInt(buffer.position())
                    val tablePosition = buffer.position() + rootOffset
                    metadata.d = buffer
                    metadata.a = tablePosition
                    val vtablePosition = tablePosition - buffer.getInt(tablePosition)
                    metadata.b = vtablePosition
                    metadata.c = (metadata.d as ByteBuffer).getShort(vtablePosition).toInt()
                    return metadata
                }
            }
            // Reached when no directory record has the wanted tag or no entry in that table
            // matches either accepted tag.
            throw IOException("Cannot read metadata.")
        }

        @JvmStatic
        fun clearRange(array: Array<Any?>, fromIndex: Int, toIndex: Int) {
            // Clears the half-open range fromIndex until toIndex; an empty or reversed range does
            // nothing.
            for (index in fromIndex until toIndex) {
                array[index] = null
            }
        }

        // Binary search of the directory for the segment holding the given position
        @JvmStatic
        fun segmentIndex(byteString: t_2, position: Int): Int {
            val directory = byteString.f
            // Searching for position + 1 makes the result the index of the first directory value
            // above position. With values [3, 7, 10], positions 0..2 map to 0, 3..6 map to 1 and
            // 7..9 map to 2; for example, position 5 gives key 6 and ends at low 1.
            val key = position + 1
            var low = 0
            var high = byteString.e.size - 1
            while (low <= high) {
                val mid = (low + high) ushr 1
                val value = directory[mid]
                when {
                    value < key -> low = mid + 1
                    value > key -> high = mid - 1
                    else -> return mid
                }
            }
            // inv of (-low - 1) equals low, so a missed search returns the insertion point.
            return (-low - 1).inv()
        }

        // Runs the block without dispatching and returns its result, or COROUTINE_SUSPENDED
        @JvmStatic
        fun runUndispatched(coroutine: fe.t_2, alwaysThrow: Boolean, receiver: fe.t_2, block: p_2<Any?, Any?, Any?>): Any? {
            val result: Any? = try {
                // A wa.a_2 block is checked with g0_2.b(2, block) and then invoked directly; any
                // other block goes through y_2.n.
                if (block !is wa.a_2) {
                    y_2.n(block, receiver, coroutine)
                } else {
                    g0_2.b(2, block)
                    block.invoke(receiver, coroutine)
                }
            } catch (e: w0_2) {
                val cause = e.a
                // A w0_2 failure is handed to the coroutine as an x_2 wrapping its cause, and that
                // cause is then rethrown at once.
                coroutine.I(x_2(cause, false))
                throw cause
            } catch (e: Throwable) {
                // Any other throwable becomes an x_2 result, so it passes through the same K
                // handling as a normal value.
                x_2(e, false)
            }
            val suspended = va.a_2.COROUTINE_SUSPENDED
            if (result !== suspended) {
                val state = coroutine.K(result)
                // A z1_2.b answer from K falls through to returning COROUTINE_SUSPENDED, as a
                // suspended block does.
                if (state !== z1_2.b) {
                    coroutine.b0()
                    if (state is x_2) {
                        if (!alwaysThrow) {
                            val cause = state.a
                            // The exemption applies only when alwaysThrow is false and the cause
                            // is an n2_2 whose a is this same coroutine; the block's own outcome
                            // is then rethrown or returned, and every other x_2 state throws its
                            // cause.
                            if (cause is n2_2 && cause.a === coroutine) {
                                if (result is x_2) {
                                    throw result.a
                                }
                                return result
                            }
                        }
                        throw state.a
                    }
                    return z1_2.a(state)
                }
            }
            return suspended
        }
    }
}
