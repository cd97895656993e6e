/*
 * Lists what the profile selection presenter can ask of its screen: profile lists, empty states,
 * messages, closing, intents and PIN dialogs.
 */
package app.profile2

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import prirelor.quasi.tv.data.database.entity.ProfileEntity

interface ProfileSelectView {
    fun close()

    fun showMessage(message: Int)

    fun showProfiles(profiles: List<ProfileEntity>)

    fun showEmptyState()

    fun refresh()

    fun requireActivity(): FragmentActivity

    fun launchIntent(intent: Intent)

    fun showPinDialog(pinRequestKey: String, listener: ProfilePinListener)
}
