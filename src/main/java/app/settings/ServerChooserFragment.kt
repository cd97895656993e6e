/*
 * Lists the servers decoded from the JSON "servers" argument, one row per server with its index as
 * the id. Picking a row schedules a type-0 ServerSetupRunnable on the RxJava IO scheduler with
 * this fragment and the chosen server. That runnable reads serverType from this fragment and
 * continues setup through onServerSelected. Cancel pops the back stack.
 */
package app.settings

import android.os.Bundle
import io.reactivex.schedulers.Schedulers

import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction
import g8.getStringResource
import g8.AppUtils.listSerializerFor
import prirelor.quasi.tv.R
import prirelor.quasi.tv.data.database.entity.ServerEntity

/**
 * Single-select server chooser for when multiple servers are found.
 */
class ServerChooserFragment : GuidedStepSupportFragment() {

    /**
     * Empty when absent. ServerSetupRunnable compares it with "embyConnect" and passes it on as
     * the server type.
     */
    val serverType: String by lazy { requireArguments().getString("serverType").orEmpty() }
    /**
     * A missing argument gives an empty list, leaving only Cancel on screen.
     */
    val servers: List<ServerEntity> by lazy {
        requireArguments().getString("servers")
            ?.let { listSerializerFor(ServerEntity::class.java).fromJson(it) }
            .orEmpty()
    }

    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        servers.forEachIndexed { index, server ->
            val serverName = server.name
            actions.add(
                GuidedAction.Builder(requireContext())
                    .id(index.toLong())
                    .title(serverName)
                    .hasNext(true)
                    .build())
        }

        actions.add(
            GuidedAction.Builder(requireContext())
                .id(ACTION_CANCEL)
                .title(R.string.cancel.getStringResource())
                .description(R.string.go_back.getStringResource())
                .build()
            )
    }

    override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance {
        val title = R.string.choose_server.getStringResource()
        val breadcrumb = R.string.choose_server.getStringResource()
        // The choose_server text is shown as both the title and the description, with an empty
        // breadcrumb.
        return GuidanceStylist.Guidance(title, breadcrumb, "", null)
    }

    override fun onGuidedActionClicked(action: GuidedAction) {
        if (action.id == ACTION_CANCEL) {
            parentFragmentManager.popBackStack()
            return
        }

        // The id is the index assigned in onCreateActions. Cancel's negative id has already
        // returned above.
        val server = servers[action.id.toInt()]
        // Runs off the main thread, because the setup path writes to the database.
        Schedulers.io().scheduleDirect(
            ServerSetupRunnable(
                type = 0,
                target = this,
                argument = server
            )
        )
    }

    companion object {
        private const val ACTION_CANCEL = -1L
    }
}
