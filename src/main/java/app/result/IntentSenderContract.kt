/*
 * Turns an IntentSenderRequest into an Intent whose action and extra carry the request for the
 * activity result registry to launch. The returned code and data are wrapped unchanged.
 */
package app.result

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.IntentSenderRequest

/**
 * An [ActivityResultContract] which will launch an [Intent] from an [IntentSender].
 */
internal class IntentSenderContract : ActivityResultContract<IntentSenderRequest, ActivityResult>() {

    /**
     * The registry recognises this request by the exact action and extra strings, so both must
     * stay as they are.
     */
    override fun createIntent(context: Context, input: IntentSenderRequest): Intent =
        Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
            .putExtra("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST", input)

    override fun parseResult(resultCode: Int,
        intent: Intent?): ActivityResult = ActivityResult(resultCode, intent)
}
