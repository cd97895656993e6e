package app.work

import androidx.work.Logger

/**
 * Log tag for input mergers, built through Logger.tagWithPrefix.
 */
val InputMergerTag = Logger.tagWithPrefix("InputMerger")
