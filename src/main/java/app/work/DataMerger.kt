package app.work

import androidx.work.c_2

/**
 * Merges a list of inputs into a single object.
 */
abstract class DataMerger {
    /**
     * Merges the incoming list into a single object.
     *
     * @param inputs The incoming list
     * @return A single object built from the incoming list.
     */
    abstract fun merge(inputs: ArrayList<*>): c_2
}
