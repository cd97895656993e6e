package app.work

/**
 * Log tag for the worker factory, built through WorkLogger.tagWithPrefix.
 */
val WorkerFactoryTag = WorkLogger.tagWithPrefix("WorkerFactory")
