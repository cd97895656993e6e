package app.work

import androidx.work.Logger

/**
 * Log tag for the worker factory, built through Logger.tagWithPrefix.
 */
val WorkerFactoryTag = Logger.tagWithPrefix("WorkerFactory")
