package errors

import android.os.Bundle
import androidx.leanback.app.ErrorSupportFragment
import g8.AppUtils
import prirelor.quasi.tv.R

/** The error screen: the message from the arguments, and a button that closes the screen. */
class ErrorFragment : ErrorSupportFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.error)
        message = arguments?.getString(AppUtils.EXTRA_MESSAGE)
        buttonText = getString(R.string.dismiss)
        setButtonClickListener { requireActivity().finish() }
    }
}
