/*
 * Opens the error activity with the unauthorized message, using the fragment's context, so the
 * fragment must still be attached when this runs.
 */
package app.settings

import g8.getStringResource
import g8.AppUtils.startErrorActivity
import prirelor.quasi.tv.R

/**
 * Reports an unauthorized error to the user.
 */
class UnauthorizedToastRunnable(val fragment: MainMenuFragment) : Runnable {
    override fun run() {
        startErrorActivity(
            fragment.requireContext(),
            R.string.unauthorized.getStringResource(),
            false
        )
    }
}
