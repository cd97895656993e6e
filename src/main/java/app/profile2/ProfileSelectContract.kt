/*
 * Starts profile selection in admin mode and turns its result into a flag saying whether admin
 * access was confirmed.
 */
package app.profile2

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import prirelor.quasi.tv.ui.profile.ProfileSelectActivity

class ProfileSelectContract: ActivityResultContract<Unit, Boolean>() {
    override fun createIntent(context: Context, input: Unit): Intent {
        return Intent(context, ProfileSelectActivity::class.java).apply {
            putExtra("selectMode", "admin")
        }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
        // Only RESULT_OK with an admin extra of true yields true. A cancelled result, a missing
        // intent or an absent extra gives false.
        return resultCode == Activity.RESULT_OK && intent != null && intent.getBooleanExtra("admin", false)
    }

}
