/*
 * Finishes an Emby PIN login by restoring the server passed in the fragment arguments and fetching
 * the account's servers with the stored token. It picks one of those servers and hands both to
 * setupServer. Afterwards it either starts a resync through ProgressFragment or closes the
 * activity; on any failure it shows an error and pops back.
 */
package app.sync

import androidx.leanback.app.GuidedStepSupportFragment

import android.os.Bundle

import app.background.EmbyServerFetcher
import logging.Logger
import app.media.EmbyServerSettings
import app.settings2.AppSettings
import app.settings.ProgressFragment
import app.settings.setupServer
import app.tv.EmbyPinFragment
import g8.AppUtils

import prirelor.quasi.tv.R
import prirelor.quasi.tv.data.database.entity.ServerEntity

class PinAcceptedFragment : EmbyPinFragment() {
    override fun completeLogin() {
        try {
            val adapter = AppUtils.serializerFor(ServerEntity::class.java)
            val string = requireArguments().getString("server")
            // A null parse result throws on !!, and the catch below turns that into an error
            // message.
            val moshiServer = adapter.fromJson(string ?: "")!! as ServerEntity
            showMessage(AppUtils.getStringResource(R.string.pin_accepted))
            val serverList = EmbyServerFetcher().fetchServers(EmbyServerSettings.authToken)
            val string2 = requireArguments().getString("contentServerId")
            if (serverList.isNotEmpty()) {
                val hasServerId = string2 != null && string2.length > 0
                val server: ServerEntity
                if (hasServerId) {
                    val automaticallyAccepted = serverList.filter { server ->
                        server.id == string2
                    }
                    // Prefers the server whose id equals the contentServerId argument; when none
                    // matches, or the argument is missing or empty, the first fetched server is
                    // used.
                    server = automaticallyAccepted.firstOrNull() ?: serverList[0]
                } else {
                    server = serverList[0]
                }
                // Computed before the calls below, so it reflects the stored setting as it stood
                // before this login; true means the chosen server is already the stored one.
                val hasChanged = server.id == AppSettings.contentServerId
                EmbyServerSettings.updateLocalUserId(server)
                setupServer(moshiServer, server, "embyConnect")
                // A different server needs a resync, so ProgressFragment is pushed with
                // removeCustom set and skipPremade cleared; the same server only closes the
                // activity.
                if (hasChanged == false) {
                    val fragmentManager = getParentFragmentManager()
                    val fragment = ProgressFragment()
                    val bundle = Bundle()
                    bundle.putBoolean("removeCustom", true)
                    bundle.putBoolean("skipPremade", false)
                    fragment.setArguments(bundle)
                    GuidedStepSupportFragment.add(fragmentManager, fragment)
                    // Both success branches return here, so the back stack pop at the end runs
                    // only after an error or an empty server list.
                    return
                } else {
                    requireActivity().finish()
                    return
                }
            } else {
                Logger.warn("No server found")
                val noServerFound = AppUtils.getStringResource(R.string.no_server_found)
                // The no-server text is stored as the server name before it is shown.
                AppSettings.serverName = noServerFound
                showError(AppSettings.serverName)
            }
        } catch (exception: Exception) {
            Logger.error(exception)
            showError(exception.message ?: "Unknown error retrieving server")
        }
        getParentFragmentManager().popBackStack()
    }
}
