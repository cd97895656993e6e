package app.work

/**
 * Log tag for input mergers, built through WorkLogger.tagWithPrefix.
 */
val InputMergerTag = WorkLogger.tagWithPrefix("InputMerger")
