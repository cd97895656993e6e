/*
 * Hosts the profile selection screen by inflating activity_profile_select and does no other setup.
 */
package prirelor.quasi.tv.ui.profile

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import prirelor.quasi.tv.R

class ProfileSelectActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_profile_select)
    }
}
