/*
 * Loads the profile list once from the database and routes it back to the view on the main thread.
 * It also handles profile picks and admin grants. startLoading takes the first emission of the
 * profile DAO stream on the background executor and maps it through a TaggedFunctionAdapter. It
 * then switches to the main thread and delivers the result to an ActionDispatcher, disposing of
 * the subscription when the owner pauses. mode is set by the fragment and decides whether a
 * refresh is shown and which title the fragment uses.
 */
package prirelor.quasi.tv.ui.profile

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.database.Dispatcher
import app.database2.Subscribers
import com.uber.autodispose.AutoDispose
import app.ui.adapters.ActionDispatcher
import app.ui.adapters.TaggedFunctionAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import app.executors.AppExecutors
import prirelor.quasi.tv.data.database.QuasiDatabase
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider as LifecycleScopes
import io.reactivex.internal.observers.ConsumerSingleObserver as SuccessErrorObserver
import presenter.BasePresenter
import presenter.PresenterViewModel
import app.profile2.ProfileSelectView
import app.channels.ProfileManager
import app.settings2.AppSettings
import prirelor.quasi.tv.data.database.entity.ProfileEntity
import io.reactivex.internal.operators.single.SingleMap as SuccessActionSingle

/** Presenter for the profile selection screen. */
class ProfileSelectPresenter(
    context: Context,
    params: Bundle
) : BasePresenter<ProfileSelectView>(context, params) {

    /**
     * Holder that lets the fragment reuse one presenter across recreation.
     */
    class ProfileSelectPresenterViewModel: PresenterViewModel<ProfileSelectPresenter>(){}

    var mode : String? = null

    override fun startLoading(owner: LifecycleOwner) {

        val profiles = QuasiDatabase.getInstance(context).getProfileDao().observeAll()
        val background = AppExecutors.backgroundExecutor
        // firstOrError keeps only the first emission, so later database changes are not delivered.
        // An empty completed stream becomes an error.
        val firstProfiles = profiles.subscribeOn(background).firstOrError().observeOn(background)
        val onLoaded = TaggedFunctionAdapter(4, Dispatcher(this, 6))
        // Moves to the main thread before the success consumer runs, because that consumer leads
        // to view updates.
        val onMainThread = SuccessActionSingle(firstProfiles, onLoaded).observeOn(AndroidSchedulers.mainThread())
        // Disposes the subscription when the owner pauses.
        val converter = AutoDispose.autoDisposable<Any>(LifecycleScopes.from(owner, Lifecycle.Event.ON_PAUSE))
        val onSuccess = Subscribers.consumerOf(ActionDispatcher(this, 4))
        val onError = Subscribers.errorConsumer()
        // Failures go to the error consumer.
        onMainThread.`as`(converter)
            .subscribe(SuccessErrorObserver(onSuccess, onError))

        // Runs right after subscribing, before the profiles arrive.
        if (mode == "admin"){
            view?.refresh()
        }
    }

    override fun onViewReady() {
        super.onViewReady()

        // close() is where the fragment installs its title, adapter and click listener.
        view?.close()
    }

    /** Makes [profile] the active one (as the other profile hand-overs do) and closes the screen with RESULT_OK (the pick). */
    fun selectProfile(profile: ProfileEntity) {
        // The profile upgrade runs on the io executor. Finishing then hops back to the main
        // thread, and nothing happens there if the view has gone.
        AppExecutors.io.execute {
            ProfileManager.upgradeForAdminProfile(profile.id)
            AppExecutors.mainThread.execute { view?.requireActivity()?.run { setResult(Activity.RESULT_OK); finish() } }
        }
    }

    /** Grants admin rights until the screens that asked for them close (they reset lastAdminGranted to 0). */
    fun activateProfileAdminMode() {
        // Stored as epoch milliseconds before the view finishes the activity with the admin
        // result.
        AppSettings.lastAdminGranted = System.currentTimeMillis()
        view?.showEmptyState()
    }
}
