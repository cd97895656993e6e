/*
 * Handles clicks in a ProfileSelectFragment's grid through the fragment's presenter, dropping the
 * click if there is no presenter. The NEW_PROFILE entry opens an empty profile editor, and "edit"
 * mode opens the editor with the clicked profile in the intent extras. Any other mode runs an
 * action, which is activateProfileAdminMode in "admin" mode and selectProfile with the clicked
 * profile otherwise. That action runs at once or behind a PIN dialog.
 */
package tvbinding

import android.content.Intent
import android.os.Bundle
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.leanback.widget.OnItemViewClickedListener
import app.database2.putProfile
import app.profile2.ProfilePinListener
import prirelor.quasi.tv.data.database.entity.NEW_PROFILE
import prirelor.quasi.tv.data.database.entity.ProfileEntity
import prirelor.quasi.tv.ui.profile.ProfileSelectFragment
import prirelor.quasi.tv.ui.profile.editor.ProfileEditorActivity

/** m is the ProfileSelectFragment whose grid was clicked. */
class ProfileClickListener(private val m: Any) : OnItemViewClickedListener {

    override fun onItemClicked(
        viewHolder: Presenter.ViewHolder?,
        item: Any?,
        row: RowPresenter.ViewHolder?,
        rowObject: Row?,
    ) {
        // m must be a ProfileSelectFragment, or this cast throws ClassCastException.
        val fragment = m as ProfileSelectFragment
        val clickedRow = rowObject as Row?
        val presenter = fragment.presenter ?: return

        // Throws if item is null or not a ProfileEntity.
        val profile = item as ProfileEntity
        val context = presenter.context
        when {
            // Tested first, so the placeholder entry opens a blank editor in every mode.
            profile == NEW_PROFILE -> {
                presenter.view?.launchIntent(Intent(context, ProfileEditorActivity::class.java))
            }
            presenter.mode == "edit" -> {
                presenter.view?.launchIntent(
                    Intent(context, ProfileEditorActivity::class.java).apply {
                        val args = Bundle()
                        args.putProfile(profile)
                        putExtras(args)
                    },
                )
            }
            else -> {
                val runnable: () -> Unit = if (presenter.mode == "admin") {
                    // The admin action takes no profile, so every profile leads to the same call
                    // once any PIN check passes.
                    presenter::activateProfileAdminMode
                } else {
                    { presenter.selectProfile(profile) }
                }
                // A null, empty or whitespace-only pin skips the dialog and runs the action
                // immediately.
                if (profile.pin.isNullOrBlank()) {
                    runnable()
                } else {
                    // The key comes from the profile name, for example "pin_Kids", so profiles
                    // with the same name share a key.
                    val pinKey = "pin_" + profile.name
                    val pinListener = ProfilePinListener(pinKey, profile, runnable, presenter)
                    presenter.view?.showPinDialog(pinKey, pinListener)
                }
            }
        }
    }
}
