package errors

import android.os.Bundle
import androidx.leanback.app.ErrorSupportFragment
import g8.AppUtils
import prirelor.quasi.tv.R

/**
 * The error screen: the message from the arguments, and one button that closes the screen
 * (a recoverable error) or the whole app.
 */
class ErrorFragment : ErrorSupportFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.error)
        message = arguments?.getString(AppUtils.EXTRA_MESSAGE)
        val recoverable = arguments?.getBoolean(AppUtils.EXTRA_RECOVERABLE, true) ?: true
        buttonText = getString(R.string.dismiss)
        setButtonClickListener {
            if (recoverable) requireActivity().finish() else requireActivity().finishAffinity()
        }
    }
}
