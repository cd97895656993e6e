/*
 * Completes server selection for the sync flow. It combines the server saved in the fragment
 * arguments with the synced sub-server and passes both to setupServer under the subclass's
 * serviceName. It then clears the Emby auth token and either pushes a resyncing ProgressFragment
 * or finishes the activity. Subclasses such as the Jellyfin one change only the service name and
 * title.
 */
package app.sync

import androidx.leanback.app.GuidedStepSupportFragment

import android.os.Bundle

import logging.Logger
import app.media.EmbyServerSettings
import app.settings2.AppSettings
import app.settings.ProgressFragment
import app.settings.setupServer
import app.tv.ServerListFragment
import g8.AppUtils

import prirelor.quasi.tv.R
import prirelor.quasi.tv.data.database.entity.ServerEntity

open class SyncServerFragment : ServerListFragment() {
    /**
     * Declared final, so every subclass keeps this flow; the branch taken depends on the id
     * comparison computed below.
     */
    final override fun onServerSynced(server: ServerEntity, hasChanged: Boolean) {
        try {
            val adapter = AppUtils.serializerFor(ServerEntity::class.java)
            val string = requireArguments().getString("server")
            val moshiServer = adapter.fromJson(string ?: "")!! as ServerEntity
            val hasChanged = server.id == AppSettings.contentServerId
            EmbyServerSettings.updateLocalUserId(server)
            setupServer(moshiServer, server, serviceName)
            // The Emby token is cleared after setup for every service, the Jellyfin one included.
            EmbyServerSettings.authToken = ""
            if (hasChanged == false) {
                Logger.debug("Sub server changed. Resyncing")
                val fragmentManager = getParentFragmentManager()
                val fragment = ProgressFragment()
                val bundle = Bundle()
                bundle.putBoolean("removeCustom", true)
                bundle.putBoolean("skipPremade", false)
                fragment.setArguments(bundle)
                GuidedStepSupportFragment.add(fragmentManager, fragment)
            } else {
                requireActivity().finish()
            }
        } catch (exception: Exception) {
            Logger.error(exception)
            val context = requireContext()
            val message = exception.message ?: "Unknown error retrieving server"
            AppUtils.startErrorActivity(context, message, false)
            // Unlike the success path, an error also pops this fragment off the back stack.
            getParentFragmentManager().popBackStack()
        }
    }

    /**
     * The default title names Emby; subclasses override it.
     */
    override val title: String =
        AppUtils.getStringResource(R.string.quasitv_sync) + ": " + AppUtils.getStringResource(R.string.emby)
}
