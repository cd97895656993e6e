package futures

import java.util.concurrent.Future

object Futures {
    /** A task's pending answer (true: run it again). */
    class PendingResult(@JvmField val future: Future<Boolean>)
}
