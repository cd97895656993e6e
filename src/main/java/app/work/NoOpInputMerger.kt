/*
 * A single shared c_2 instance that adds no members.
 */
package app.work

import androidx.leanback.transition.c_2

internal object NoOpInputMerger : c_2()
