package app.executors

import android.os.Handler
import android.os.Looper
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** The app's shared executors: background work, disk, network, the main thread, and an Rx scheduler over the background pool. */
object AppExecutors {
    @JvmField val io: ExecutorService = Executors.newCachedThreadPool()
    @JvmField val background: ExecutorService = io
    @JvmField val executor: ExecutorService = io
    @JvmField val diskIO: ExecutorService = Executors.newSingleThreadExecutor()
    @JvmField val networkIO: ExecutorService = Executors.newFixedThreadPool(3)
    @JvmField val mainThread: Executor = Executor { Handler(Looper.getMainLooper()).post(it) }
    @JvmField val backgroundExecutor: Scheduler = Schedulers.from(io)
    @JvmField val scheduler: Scheduler = backgroundExecutor

    @JvmStatic fun get(): Executor = mainThread
}
