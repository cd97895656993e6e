/*
 * A leanback grid fragment that serves as the ProfileSelectView for ProfileSelectPresenter.
 * onCreate gets the presenter from a ViewModel, creating it only once. It sets the presenter's
 * mode, registers it as a lifecycle observer and sets up a four-column grid. onActivityCreated
 * attaches the view, and the presenter then calls back through close, showProfiles, showPinDialog,
 * showEmptyState and launchIntent. Results from launched activities go to
 * ProfileSelectResultCallback, and grid clicks go to ProfileClickListener.
 */
package prirelor.quasi.tv.ui.profile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.leanback.app.VerticalGridSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.VerticalGridPresenter
import androidx.lifecycle.LifecycleObserver
import app.actions.PinDialogFragment
import app.channel.tasks.ChannelItemDiffCallback
import app.channel.tasks.ProfileSelectResultCallback
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult as PassthroughIntentContract
import prirelor.quasi.tv.R
import prirelor.quasi.tv.data.database.entity.ProfileEntity
import app.profile2.ProfilePinListener
import app.profile2.ProfilePresenter
import app.profile2.ProfileSelectView
import tvbinding.ProfileClickListener
import g8.AppUtils

/** Profile selection browser fragment. */
class ProfileSelectFragment :
    VerticalGridSupportFragment(),
    ProfileSelectView {

    /**
     * Shows the PIN prompt for [profileId] and listens for its result, keyed by
     * the same id, with the passed [listener].
     */
    override fun showPinDialog(profileId: String, listener: ProfilePinListener) {
        // The result key is the profile id, so the dialog must publish its result under that same
        // key for the listener to fire. The listener is bound to this fragment's lifecycle.
        childFragmentManager.setFragmentResultListener(profileId, this, listener)
        val pinDialog = PinDialogFragment()
        pinDialog.arguments = Bundle().apply { putString("id", profileId) }
        pinDialog.show(childFragmentManager, "PinPromptDialogFragment")
    }

    override fun showMessage(message: Int) {
        // The int is used as the grid position to select.
        setSelectedPosition(message)
    }

    override fun refresh() {
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(requireContext(), R.string.admin_approval, 1).show()
    }

    /**
     * showProfiles fills this adapter, but the grid only shows it once close() installs it.
     */
    private val rowsAdapter = ArrayObjectAdapter(ProfilePresenter())

    var presenter: ProfileSelectPresenter? = null

    override fun showEmptyState() {
        // Does nothing if the fragment is no longer attached to an activity.
        val activity = activity ?: return

        val returnIntent = Intent()
        // The caller receives RESULT_OK with the boolean extra "admin" set to true.
        returnIntent.putExtra("admin", true)
        activity.setResult(Activity.RESULT_OK, returnIntent)

        activity.finish()
    }

    /** Attaches this view to the profile select presenter. */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter?.attachView(this)
    }
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val viewModel by viewModels<ProfileSelectPresenter.ProfileSelectPresenterViewModel>()

        // The ViewModel keeps the presenter across recreation, so it is built and its mode is set
        // only the first time.
        if (viewModel.presenter == null) {
            viewModel.presenter =
                ProfileSelectPresenter(
                    requireActivity().applicationContext,
                    this.arguments ?: Bundle()
                ).apply {
                    mode = "select"
                    // Defaults to "select" and is replaced by the intent's "selectMode" extra when
                    // present. For example, an extra of "edit" gives mode "edit", and no extra
                    // leaves "select".
                    mode = activity?.intent?.getStringExtra("selectMode") ?: mode
                }
        }

        val asdf = viewModel.presenter
        this.presenter = asdf
        // The cast throws if the presenter is not a LifecycleObserver.
        this.lifecycle.addObserver(asdf as LifecycleObserver)

        val frowPresenter = VerticalGridPresenter().apply {
            numberOfColumns = 4
            shadowEnabled = true
        }
        gridPresenter = frowPresenter
    }

    override fun showProfiles(profiles: List<ProfileEntity>) {
        // The diff callback lets the adapter update only the items that changed instead of
        // replacing the whole list.
        rowsAdapter.setItems(profiles, ChannelItemDiffCallback(1))
    }

    /**
     * Registered in a property initializer, which satisfies the rule that result launchers are
     * registered before the fragment is created.
     */
    private val activityLauncher = registerForActivityResult(
        PassthroughIntentContract(),
        ProfileSelectResultCallback(this)
    )

    override fun launchIntent(intent: Intent) {
        activityLauncher.launch(intent, null)
    }

    override fun close() {

        // Mode "edit" picks edit_profiles, and mode "admin" picks select_admin. Any other value,
        // including null and "select", picks select_profile.
        title =
            (presenter?.mode.let {
                when (it) {
                    "edit" -> AppUtils.getStringResource(R.string.edit_profiles)
                    "admin" -> AppUtils.getStringResource(R.string.select_admin)
                    else -> AppUtils.getStringResource(R.string.select_profile)
                }
            })

        adapter = rowsAdapter

        onItemViewClickedListener = ProfileClickListener(this)
    }

}
