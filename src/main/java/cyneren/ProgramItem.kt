/*
 * Declares the title, id and styled name that a program entry exposes.
 */
package cyneren

import android.text.Spanned

interface ProgramItem {
    fun getTitle(): String
    fun getId(): String
    fun getName(): Spanned
}
