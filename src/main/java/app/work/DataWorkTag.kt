package app.work

/**
 * Log tag for data work, built through WorkLogger.tagWithPrefix.
 */
val DataWorkTag = WorkLogger.tagWithPrefix("Data")
