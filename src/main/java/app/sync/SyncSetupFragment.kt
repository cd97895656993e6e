/*
 * Gathers the sync server's address, port, SSL flag and credentials through leanback guided
 * actions, and starts a QuasiTvLoginTask on the IO executor when Login is pressed. Its
 * SyncNavigator replaces the content view with each next fragment on the back stack, shows errors
 * as toasts and finishes the activity once sync completes. On Login, the text shown in each bound
 * row is copied back onto its action before the values are parsed. Toggling SSL swaps the port
 * between 51234 and 8920, but only while one of those defaults is showing.
 */
package app.sync

import android.os.Bundle
import android.text.InputType
import android.widget.TextView
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction
import androidx.leanback.widget.GuidedActionsStylist
import app.executors.AppExecutors
import app.dispatch.DispatchTask
import app.settings2.StringPref
import app.settings.notifyActionChanged
import g8.AppUtils as Utils
import app.views.lazyFragmentView
import prirelor.quasi.tv.R

class SyncSetupFragment : GuidedStepSupportFragment() {

    val title = Utils.getStringResource(R.string.quasitv_sync)
    /**
     * Persisted under the key "server_name" with "No Server Found" as the default; serverName
     * reads and writes through it.
     */
    private val serverNameSetting = StringPref("server_name", "No Server Found")
    var serverName: String by serverNameSetting

    val descTextView: TextView by lazyFragmentView(R.id.guidance_description)

    /**
     * The callbacks call requireFragmentManager and requireContext only when invoked, so a
     * callback that arrives after the fragment detaches throws.
     */
    val navigator =
            SyncNavigator(
                    onFragmentReady = { fragment ->
                        val transaction = requireFragmentManager().beginTransaction()
                        transaction.addToBackStack("step")
                        transaction.replace(android.R.id.content, fragment).commit()
                    },
                    onError = { message ->
                        Utils.showToast(requireContext(), message, false)
                    },
                    onSyncComplete = { _, _, _ ->
                        this.activity?.finish()
                    },
            )

    /**
     * Ids 1 to 5 identify the fields read in onGuidedActionClicked, 0 is Login and -1 is Cancel.
     * List order sets screen order, so the SSL checkbox (id 5) appears between the port and the
     * username.
     */
    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        val context = requireContext()

        actions.add(
                GuidedAction.Builder(context)
                        .id(1L)
                        .title(Utils.getStringResource(R.string.server_ip))
                        .descriptionEditable(true)
                        .build()
        )
        actions.add(
                GuidedAction.Builder(context)
                        .id(2L)
                        .title(Utils.getStringResource(R.string.port))
                        .description("51234") // Default QuasiTV-Sync port
                        .descriptionEditable(true)
                        .descriptionEditInputType(InputType.TYPE_CLASS_NUMBER)
                        .build()
        )

        actions.add(
                GuidedAction.Builder(context)
                        .id(5L)
                        .title(Utils.getStringResource(R.string.enable_ssl))
                        .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
                        .checked(false)
                        .build()
        )

        actions.add(
                GuidedAction.Builder(context)
                        .id(3L)
                        .title(Utils.getStringResource(R.string.username))
                        .descriptionEditable(true)
                        .build()
        )
        // The password is masked both when shown and when edited. Its editDescription starts as a
        // non-null empty string, so the copy-back below stores typed text in editDescription
        // rather than description.
        actions.add(
                GuidedAction.Builder(context)
                        .id(4L)
                        .title(Utils.getStringResource(R.string.password))
                        .editDescription("")
                        .descriptionEditable(true)
                        .descriptionInputType(
                                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                        )
                        .descriptionEditInputType(
                                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                        )
                        .build()
        )

        actions.add(
                GuidedAction.Builder(context)
                        .id(0L)
                        .title(Utils.getStringResource(R.string.login))
                        .hasNext(true)
                        .build()
        )
        actions.add(
                GuidedAction.Builder(context)
                        .id(-1L)
                        .title(Utils.getStringResource(R.string.cancel))
                        .description(Utils.getStringResource(R.string.go_back))
                        .build()
        )
    }

    override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance {
        return GuidanceStylist.Guidance(
                title,
                Utils.getStringResource(R.string.login),
                null,
                null
        )
    }

    override fun onGuidedActionClicked(action: GuidedAction) {
        if (action.id == -1L) {
            parentFragmentManager.popBackStack()

            return
        }

        if (action.id == 0L) {
            // These defaults are used when an action is absent or its text is empty; the port
            // default matches the preset port text.
            var ip = ""
            var port = 51234
            var username = ""
            var password = ""
            var useHttps = false

            // Any exception while reading the fields ends the click with no login and no message.
            try {
                actions.forEach {
                    val id = it.id

                    // Copy the text shown in the bound view holder back onto the action
                    if (id == 1L || id == 2L || id == 3L || id == 4L) {
                        // Rows without a bound view holder, such as rows scrolled off screen, are
                        // skipped and keep their stored text.
                        val position = findActionPositionById(id)
                        val vh = guidedActionsStylist.actionsGridView
                                ?.findViewHolderForAdapterPosition(position)
                        val subActionHolder = vh as? GuidedActionsStylist.ViewHolder

                        if (subActionHolder != null) {
                            val subTitle = subActionHolder.action

                            // Check Description EditText
                            val descView = subActionHolder.descriptionView
                            val currentDesc = descView?.text ?: ""
                            // Only non-empty text is copied back, so an emptied field keeps its
                            // previously stored value.
                            if (currentDesc.isNotEmpty()) {
                                if (subTitle != null && subTitle.editDescription != null) {
                                    subTitle.editDescription = currentDesc
                                } else if (subTitle != null) {
                                    subTitle.description = currentDesc
                                }
                            }

                            // Check Title EditText
                            val titleView = subActionHolder.titleView
                            val currentTitle = titleView?.text ?: ""
                            if (currentTitle.isNotEmpty()) {
                                if (subTitle != null && subTitle.editTitle != null) {
                                    subTitle.editTitle = currentTitle
                                } else if (subTitle != null) {
                                    subTitle.title = currentTitle
                                }
                            }
                        }
                    }

                    // Now parse values
                    val descText =
                            it.description?.takeIf { d -> d.isNotEmpty() } ?: it.editDescription
                    // descText above uses the description unless it is null or empty, and only
                    // then falls back to editDescription. This is how the password row yields its
                    // typed text when that text sits only in editDescription.
                    val currentText = (descText ?: "").toString()

                    when (id) {
                        1L -> ip = currentText.trim()
                        // Text that is empty or not a number falls back to 51234; for example,
                        // "80a" gives 51234 and "8920" gives 8920.
                        2L -> port = currentText.toIntOrNull() ?: 51234
                        3L -> username = currentText
                        4L -> password = currentText
                        // The SSL checkbox is read from the action's checked state, not from a
                        // view.
                        5L -> useHttps = it.isChecked
                    }
                }
            } catch (e: Exception) {
                return
            }

            // Only the address is required; an empty username or password still starts a login.
            if (ip.isNotEmpty()) {

                val connectingMsg = Utils.getStringResource(R.string.connecting)
                // The connecting message goes through the main-thread executor while the login
                // runs on the IO executor.
                AppExecutors.mainThread.execute(DispatchTask(2, this, connectingMsg))

                AppExecutors.io.submit(
                        QuasiTvLoginTask(ip, port, useHttps, username, this, password)
                )
            } else {
                Utils.showToast(
                        requireContext(),
                        Utils.getStringResource(R.string.error_ip_must_be_populated),
                        false
                )
            }
        }

        // This check is separate from the Login branch; because the ids are distinct, at most one
        // branch runs per click.
        if (action.id == 5L) {
            // SSL toggled: update port default if it's currently defaulting to HTTP or HTTPS
            val useHttps = action.isChecked
            val portAction = findActionById(2L)
            if (portAction != null) {
                val currentPort = portAction.description
                // Example: with "51234" showing, checking SSL sets "8920"; a custom port such as
                // "9000" stays as it is either way.
                if (currentPort == "51234" && useHttps) {
                    portAction.description = "8920"
                } else if (currentPort == "8920" && !useHttps) {
                    portAction.description = "51234"
                }
                // Redraws the port row so the new description appears; it runs even when the port
                // text was unchanged.
                notifyActionChanged(2L)
            }
        }
    }
}
