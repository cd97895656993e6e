package g8

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.widget.Toast
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.util.UUID

/**
 * The app's shared helpers: strings from the Resources QuasiTVApplication sets, the error screen, toasts,
 * and JSON through one Moshi, whose generated adapters (the *JsonAdapter classes beside each @JsonClass)
 * it finds by name.
 */
object AppUtils {
    const val EXTRA_MESSAGE = "message"
    const val EXTRA_RECOVERABLE = "recoverable"

    @JvmStatic var resources: Resources? = null

    val moshi: Moshi = Moshi.Builder().add(database.ShowRecord::class.java, database.ShowRecordJsonAdapter).build()

    @JvmStatic fun getStringResource(id: Int): String = resources!!.getString(id)

    @JvmStatic fun getString(id: Int): String = getStringResource(id)

    @JvmStatic fun getFormattedString(id: Int, vararg args: Any?): String = resources!!.getString(id, *args)

    @JvmStatic fun <T> serializerFor(type: Class<T>): JsonAdapter<T> = moshi.adapter(type)

    @JvmStatic fun <T> jsonAdapter(type: Class<T>): JsonAdapter<T> = serializerFor(type)

    @JvmStatic fun <T> adapter(type: Class<T>): JsonAdapter<T> = serializerFor(type)

    inline fun <reified T> serializerFor(): JsonAdapter<T> = serializerFor(T::class.java)

    @JvmStatic fun <T> listSerializerFor(type: Class<T>): JsonAdapter<List<T>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, type))

    @JvmStatic fun <T> listAdapter(type: Class<T>): JsonAdapter<List<T>> = listSerializerFor(type)

    inline fun <reified T> listSerializerFor(): JsonAdapter<List<T>> = listSerializerFor(T::class.java)

    @JvmStatic fun currentTimeMillis(): Long = System.currentTimeMillis()

    @JvmStatic fun randomId(): String = UUID.randomUUID().toString()

    /** Opens the error screen with the message; recoverable tells it the user may go back and retry. */
    @JvmStatic fun startErrorActivity(context: Context, message: String, recoverable: Boolean) {
        val intent = Intent().setClassName(context, "prirelor.quasi.tv.ui.error.ErrorActivity")
            .putExtra(EXTRA_MESSAGE, message)
            .putExtra(EXTRA_RECOVERABLE, recoverable)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** A toast of the message; long chooses Toast.LENGTH_LONG. */
    @JvmStatic fun showToast(context: Context, message: String, long: Boolean) {
        Toast.makeText(context, message, if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }

    @JvmStatic fun showErrorMessage(context: Context, message: String, recoverable: Boolean) = startErrorActivity(context, message, recoverable)
}

fun Int.getStringResource(): String = AppUtils.getStringResource(this)

fun Context.startErrorActivity(message: String, recoverable: Boolean) = AppUtils.startErrorActivity(this, message, recoverable)
