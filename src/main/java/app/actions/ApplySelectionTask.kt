package app.actions

import android.content.DialogInterface
import app.executors.AppExecutors
import app.settings.LoginActionRunnable
import app.settings.LoginChoiceFragment

/** The warning's Continue: runs the login action ("loginActionId") of the LoginChoiceFragment that showed it. */
class ApplySelectionTask(val fragment: DeleteChannelsWarningDialogFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val actionId = fragment.requireArguments().getLong("loginActionId")
        AppExecutors.get().execute(LoginActionRunnable(actionId, fragment.requireParentFragment() as LoginChoiceFragment))
    }
}
