package app.work

import androidx.work.Logger

/**
 * Log tag for data work, built through Logger.tagWithPrefix.
 */
val DataWorkTag = Logger.tagWithPrefix("Data")
