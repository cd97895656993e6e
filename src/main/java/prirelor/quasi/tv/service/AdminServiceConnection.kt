/*
 * Holds the AdminService taken from a local bind by casting the binder to LocalBinder, and drops
 * that reference on disconnect.
 */
package prirelor.quasi.tv.service

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

class AdminServiceConnection : ServiceConnection {
    var bound = false
    var adminService: AdminService? = null

    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        // The cast throws ClassCastException if the binder is not an AdminService.LocalBinder.
        val binder = service as AdminService.LocalBinder
        adminService = binder.getService()
    }

    override fun onServiceDisconnected(name: ComponentName) {
        adminService = null
    }
}
