package app.actions

import androidx.fragment.app.DialogFragment

/** A dialog whose work ends its activity with a result (FinishWithResultTask); the profile delete dialog is one. */
abstract class ResultFragment : DialogFragment()
