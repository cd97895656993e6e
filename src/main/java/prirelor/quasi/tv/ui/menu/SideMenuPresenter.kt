/*
 * Loads the current profile on the IO dispatcher and passes it to the attached side menu view,
 * once on resume and again each time the profiles flowable emits. Loads run in a main-thread
 * coroutine scope, and onDestroy cancels those loads before clearing the view.
 */
package prirelor.quasi.tv.ui.menu

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import autodispose2.AutoDispose.autoDisposable
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import presenter.BasePresenter
import presenter.PresenterViewModel as BaseViewModel
import database.DatabaseProvider
import prirelor.quasi.tv.data.database.entity.ProfileEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import rx.consumerOf
import rx.errorConsumer
import sidemenu.SideMenuView

class SideMenuPresenter(
	context: Context,
	arguments: Bundle
) : BasePresenter<SideMenuView>(context, arguments) {

	class SideMenuPresenterViewModel : BaseViewModel<SideMenuPresenter>()

	/**
	 * Bound to the main dispatcher, so each load resumes on the main thread before it touches the
	 * view.
	 */
	val scope = CoroutineScope(Dispatchers.Main)

	override fun onResume(owner: LifecycleOwner) {
		scope.launch { loadProfile() }
		// Reload the profile whenever the profiles table changes, while the owner is alive
		DatabaseProvider.profiles.flowable()
			.onBackpressureLatest()
			.to(autoDisposable(AndroidLifecycleScopeProvider.from(owner)))
			.subscribe(consumerOf { scope.launch { loadProfile() } }, errorConsumer())
	}

	private suspend fun loadProfile() {
		val profile: ProfileEntity = withContext(Dispatchers.IO) {
			DatabaseProvider.profiles.current()
		}
		// If no view is attached when the read finishes, the loaded profile is dropped.
		view?.showProfile(profile)
	}

	override fun onDestroy() {
		super.onDestroy()
		// Only the children are cancelled, so the scope itself stays usable for launches from a
		// later onResume.
		scope.coroutineContext.cancelChildren()
		view?.clear()
	}
}
