/*
 * Adapts a java.net.Socket to v_2 by handing out one sink that writes to the socket's output
 * stream and one source that reads from its input stream. Each side brackets every blocking call
 * between its own SocketTimeout's h() and i(), and when i() returns true the outcome becomes the
 * SocketTimeoutException built by j(). The two sides share an atomic bit mask, so the first close
 * only half-shuts the socket and the second closes it fully. Writes drain and pass on the head
 * segments of a c_2 buffer, and reads fill its tail segment.
 */
package socket

import java.io.IOException
import java.io.InputStream
import java.util.concurrent.atomic.AtomicInteger
import of.c_2
import of.s_2
import of.u_2
import of.v_2
import of.w_2
import of.x_2

public class SocketIo(private val socket: java.net.Socket) : v_2 {

    /**
     * Holds SHUTDOWN_SINK and SHUTDOWN_SOURCE bits and is changed only through markShutdown's
     * compare-and-set loop.
     */
    private val shutdownState = AtomicInteger()
    /**
     * Both sides are built with the object, so getInputStream and getOutputStream run now and
     * throw IOException if the socket is closed or unconnected.
     */
    private val source = SocketSource()
    private val sink = SocketSink()

    override fun a(): u_2 {
        return sink
    }

    /**
     * Closes the whole socket without setting any shutdownState bits, so a later close() on either
     * side still goes through markShutdown.
     */
    override fun cancel() {
        socket.close()
    }

    override fun f(): w_2 {
        return source
    }

    override fun toString(): String = "${socket}"

    private inner class SocketSink : u_2 {

        private val out = socket.getOutputStream()

        /**
         * The sink keeps a SocketTimeout separate from the source's, so timeouts on reads and
         * writes are tracked apart.
         */
        private val timeout = SocketTimeout(socket)

        /**
         * Writes byteCount bytes from the front of source, one segment per pass; for example, with
         * 3000 unread bytes in the head and byteCount 5000, the first pass writes 3000 and the
         * second writes 2000 from the next head.
         */
        override fun B(source: c_2, byteCount: Long) {
            m1.a_2.c(source.b, 0L, byteCount)
            var remaining = byteCount
            while (remaining > 0) {
                timeout.f()
                // Write a single chunk of data.
                val head = (source.a)!!
                val toCopy = remaining.coerceAtMost((head.c - head.b).toLong())
                    .toInt()
                // Only the blocking write sits between h() and i(); if i() reports true even after
                // a normal return, j(null) is thrown and the chunk is not counted.
                timeout.h()
                try {
                    try {
                        out.write(head.a, head.b, toCopy) // might block
                    } catch (e: IOException) {
                        throw if (timeout.i()) timeout.j(e) else e
                    }
                } catch (e: Throwable) {
                    timeout.i()
                    throw e
                }
                if (timeout.i()) throw timeout.j(null)

                // Offsets and sizes change only after a successful write, so a failed write leaves
                // source as it was.
                head.b += toCopy
                remaining -= toCopy
                source.b -= toCopy.toLong()

                // Recycle this segment if we're finished with it.
                if (head.b == head.c) {
                    source.a = head.a()
                    s_2.a(head)
                }
            }
        }

        override fun close() {
            timeout.h()
            try {
                try {
                    // Returns 0 if this side was already closed, SHUTDOWN_BOTH if the source
                    // closed first, or SHUTDOWN_SINK otherwise; for example, sink then source
                    // yields 1 then 3.
                    when (markShutdown(SHUTDOWN_SINK)) {
                        0 -> {
                            // This side was already shut down.
                            timeout.i()
                            return
                        }
                        SHUTDOWN_BOTH -> socket.close()
                        else -> {
                            if (socket.isClosed || socket.isOutputShutdown) {
                                timeout.i()
                                return
                            }
                            // Flushing first lets buffered bytes go out before the write half is
                            // shut.
                            out.flush()
                            try {
                                socket.shutdownOutput()
                            } catch (e: UnsupportedOperationException) {
                                out.close()
                            }
                        }
                    }
                } catch (e: IOException) {
                    throw if (timeout.i()) timeout.j(e) else e
                }
            } catch (e: Throwable) {
                timeout.i()
                throw e
            }
            if (timeout.i()) throw timeout.j(null)
        }

        override fun f(): x_2 {
            return timeout
        }

        override fun flush() {
            timeout.h()
            try {
                try {
                    out.flush() // might block
                } catch (e: IOException) {
                    throw if (timeout.i()) timeout.j(e) else e
                }
            } catch (e: Throwable) {
                timeout.i()
                throw e
            }
            if (timeout.i()) throw timeout.j(null)
        }

        override fun toString() = "sink($socket)"
    }

    private inner class SocketSource : w_2 {

        private val input: InputStream = socket.getInputStream()

        private val timeout = SocketTimeout(socket)

        /**
         * Makes a single read call and returns its count, 0 for a zero request without touching
         * sink, or -1 at end of stream.
         */
        override fun C(sink: c_2, byteCount: Long): Long {
            timeout.f()
            if (byteCount == 0L) return 0L
            // maxToCopy is the free room after tail.c, capped at byteCount. For example, tail.c = 8000
            // with a large byteCount reads at most 192 bytes.
            val tail = sink.u0(1)
            // Fill at most the rest of the tail segment.
            val maxToCopy = minOf(byteCount, (8192 - tail.c).toLong())

            val bytesRead: Int
            try {
                timeout.h()
                try {
                    try {
                        // The read may return fewer bytes than maxToCopy, and that smaller count
                        // is what the caller gets.
                        bytesRead = input.read(tail.a, tail.c, maxToCopy.toInt()) // might block
                    } catch (e: IOException) {
                        throw if (timeout.i()) timeout.j(e) else e
                    }
                } catch (e: Throwable) {
                    timeout.i()
                    throw e
                }
                if (timeout.i()) throw timeout.j(null)
            } catch (e: AssertionError) {
                // AssertionErrors that isAndroidGetsocknameError accepts are rethrown as
                // IOException, and all others propagate unchanged.
                if (isAndroidGetsocknameError(e)) throw IOException(e)
                throw e
            }

            if (bytesRead == -1) {
                if (tail.b == tail.c) {
                    // We allocated a tail segment, but didn't end up needing it. Recycle!
                    sink.a = tail.a()
                    s_2.a(tail)
                }
                return -1
            }

            // tail.c and sink.b grow by the same count, so the segment and the buffer stay in
            // step.
            tail.c += bytesRead
            sink.b += bytesRead.toLong()
            return bytesRead.toLong()
        }

        override fun close() {
            timeout.h()
            try {
                try {
                    when (markShutdown(SHUTDOWN_SOURCE)) {
                        0 -> {
                            // This side was already shut down.
                            timeout.i()
                            return
                        }
                        SHUTDOWN_BOTH -> socket.close()
                        else -> {
                            if (socket.isClosed || socket.isInputShutdown) {
                                timeout.i()
                                return
                            }
                            try {
                                socket.shutdownInput()
                            } catch (e: UnsupportedOperationException) {
                                input.close()
                            }
                        }
                    }
                } catch (e: IOException) {
                    throw if (timeout.i()) timeout.j(e) else e
                }
            } catch (e: Throwable) {
                timeout.i()
                throw e
            }
            if (timeout.i()) throw timeout.j(null)
        }

        override fun f(): x_2 = timeout

        override fun toString() = "source($socket)"
    }

    /** Records [mode] as shut down; returns the new state, or 0 if [mode] already was. */
    private fun markShutdown(mode: Int): Int {
        while (true) {
            val oldState = shutdownState.get()
            if (oldState and mode != 0) return 0 // This mode was already shut down!

            val newState = oldState or mode // Update the state to which to shut down.
            // If another thread changed the state between get and compareAndSet, the loop retries,
            // so two sides closing at once still yield one SHUTDOWN_BOTH.
            if (shutdownState.compareAndSet(oldState, newState)) return newState
        }
    }

    private companion object {
        private const val SHUTDOWN_SOURCE = 0b10
        private const val SHUTDOWN_SINK = 0b01
        /**
         * SHUTDOWN_BOTH equals SHUTDOWN_SOURCE or SHUTDOWN_SINK, so comparing markShutdown's
         * result with it tells whether this close is the second.
         */
        private const val SHUTDOWN_BOTH = 0b11
    }

}
