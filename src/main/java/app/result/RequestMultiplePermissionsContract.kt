/*
 * Asks for several runtime permissions and reports each one as granted or not.
 * getSynchronousResult answers without launching when nothing is requested or when all are already
 * held. Otherwise the request intent is launched, and parseResult pairs the returned names with
 * their grant codes.
 */
package app.result

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContract.SynchronousResult
import androidx.core.content.ContextCompat

/**
 * An [ActivityResultContract] that will request a set of permissions.
 */
internal class RequestMultiplePermissionsContract :
    ActivityResultContract<Array<out String>, Map<String, Boolean>>() {

    override fun createIntent(context: Context, input: Array<out String>): Intent =
        Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
            .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input)

    override fun getSynchronousResult(context: Context,
        input: Array<out String>): SynchronousResult<Map<String, Boolean>>? {
        if (input.isEmpty()) {
            return SynchronousResult(emptyMap())
        }
        val permissionsAllGranted = input.all { perm ->
            ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED
        }
        if (permissionsAllGranted) {
            val grantState = input.associateBy({ it }, { true })
            return SynchronousResult(grantState)
        }
        // Null tells the caller to launch the request intent, because at least one permission is
        // not yet granted.
        return null
    }

    override fun parseResult(resultCode: Int,
        intent: Intent?): Map<String, Boolean> {
        // A non-OK code or a missing intent yields an empty map rather than a set of denials.
        if (resultCode != Activity.RESULT_OK || intent == null) return emptyMap()
        val permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS")
        val grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS")
        if (grantResults == null || permissions == null) return emptyMap()
        // zip stops at the shorter array: names [A, B, C] with codes [0, -1] give {A=true,
        // B=false}.
        return permissions.asList().zip(grantResults.map { it == PackageManager.PERMISSION_GRANTED }).toMap()
    }
}
