/*
 * Checks a PIN delivered through the fragment result API against the profile's stored PIN. A match
 * runs the success callback. A mismatch shows an invalid-PIN toast through the presenter's view.
 */
package app.profile2

import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.FragmentResultListener
import prirelor.quasi.tv.R
import prirelor.quasi.tv.data.database.entity.ProfileEntity
import prirelor.quasi.tv.ui.profile.ProfileSelectPresenter

class ProfilePinListener(
    val pinRequestKey: String,
    val profile: ProfileEntity,
    val onSuccess: Function0<Unit>,
    val fragmentRef: ProfileSelectPresenter,
) : FragmentResultListener {
    override fun onFragmentResult(requestKey: String, bundle: Bundle) {
        // Results under any other request key are ignored, so this listener reacts only to its own
        // PIN dialog.
        if (requestKey != pinRequestKey) return

        // Check PIN and return
        if (bundle.getString("pin") == profile.pin) {
            onSuccess()
        } else {
            (fragmentRef.view as ProfileSelectView?)?.requireActivity()?.let { activity ->
                Toast.makeText(activity, R.string.invalid_pin, Toast.LENGTH_LONG).show()
            }
        }
    }
}
