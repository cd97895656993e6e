/*
 * Extends b_2 to bind timeouts to a socket: j builds the SocketTimeoutException that SocketIo
 * throws, and k closes the socket, logging failures instead of rethrowing them.
 */
package socket

import java.io.IOException
import java.net.SocketTimeoutException
import java.util.logging.Level
import of.b_2

public class SocketTimeout(
    private val socket: java.net.Socket,
) : b_2() {

    public override fun j(cause: IOException?): IOException {
        val ioe = SocketTimeoutException("timeout")
        if (cause != null) {
            ioe.initCause(cause)
        }
        return ioe
    }

    override fun k() {
        try {
            socket.close()
        } catch (e: Exception) {
            LOGGER.log(
                Level.WARNING,
                "Failed to close timed out socket $socket",
                e,
            )
        } catch (ae: AssertionError) {
            // Only getsockname AssertionErrors are logged like ordinary exceptions, and any other
            // AssertionError still escapes k.
            if (!isAndroidGetsocknameError(ae)) throw ae
            LOGGER.log(
                Level.WARNING,
                "Failed to close timed out socket $socket",
                ae,
            )
        }
    }
}
