/*
 * Holds one process-wide, nullable AdminServiceConnection, shared through a mutable static field.
 */
package app.sync2

import android.annotation.SuppressLint
import prirelor.quasi.tv.service.AdminServiceConnection

object ServiceHolder {
    @SuppressLint("StaticFieldLeak")
    @JvmField
    var instance: AdminServiceConnection? = null
}
