/*
 * Shows an ErrorFragment in the errorContainer of activity_error and forwards the launching
 * intent's extras as its arguments.
 */
package prirelor.quasi.tv.ui.error

import android.os.Bundle

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.commit

import errors.ErrorFragment

import prirelor.quasi.tv.R

class ErrorActivity : FragmentActivity() {
    /**
     * Null until onCreate assigns the fragment it adds.
     */
    var errorFragment: ErrorFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_error)

        errorFragment = ErrorFragment().apply {
            arguments = intent?.extras
        }

        supportFragmentManager.commit {
            add(R.id.errorContainer, errorFragment!!)
        }
    }
}
