/*
 * Launches a caller-built Intent without change and returns its result code and data as an
 * ActivityResult, leaving the caller to interpret both.
 */
package app.result

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContract

/**
 * An [ActivityResultContract] that launches the given [Intent] as it is.
 */
internal class PassthroughIntentContract : ActivityResultContract<Intent, ActivityResult>() {

    override fun createIntent(context: Context, input: Intent): Intent = input

    override fun parseResult(resultCode: Int,
        intent: Intent?): ActivityResult = ActivityResult(resultCode, intent)
}
