package presenter

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel

/**
 * A screen's presenter: holds its view while attached and loads while the screen is resumed.
 */
abstract class BasePresenter<V>(@JvmField val context: Context, val args: Bundle?) : DefaultLifecycleObserver {
    var view: V? = null

    fun attachView(view: V) {
        this.view = view
        onViewReady()
    }

    open fun detachView() {
        view = null
    }

    open fun onViewReady() {}

    open fun startLoading(lifecycleOwner: LifecycleOwner) {}

    open fun stopLoading(lifecycleOwner: LifecycleOwner) {}

    override fun onResume(owner: LifecycleOwner) = startLoading(owner)

    override fun onPause(owner: LifecycleOwner) = stopLoading(owner)

    /** Called by the screen when it goes away for good. */
    open fun onDestroy() {}
}

/** Keeps a presenter across configuration changes, in the activity's ViewModelStore. */
open class PresenterViewModel<P> : ViewModel() {
    var presenter: P? = null
}
