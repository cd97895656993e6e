/*
 * Holds another set of callbacks chosen by caseId. One case hands sync setup work to TaskExecutor
 * as a FragmentTask, and one makes the player presenter release and reload. The other two forward
 * to library functions.
 */
package app.sync

import androidx.leanback.app.GuidedStepSupportFragment

import app.executor.TaskExecutor

import prirelor.quasi.tv.ui.player.PlayerPresenter

import io.ktor.server.routing.Route
import io.ktor.server.routing.RoutingBuilderKt
import io.ktor.utils.io.ByteChannel
import io.ktor.utils.io.ByteWriteChannelOperationsKt

class FragmentLambda(val obj: Any, val caseId: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (caseId) {
            0 -> {
                val fragment = obj as SyncSetupFragment
                val frag = p1 as GuidedStepSupportFragment
                // The work is queued rather than run inline; FragmentTask receives case 0 plus
                // both fragments.
                TaskExecutor.getInstance().execute(FragmentTask(0, fragment, frag))
                return Unit
            }
            1 -> {
                return RoutingBuilderKt.c(obj as Function2<Any?, Any?, Any?>, p1 as Route)
            }
            2 -> {
                return ByteWriteChannelOperationsKt.b(obj as ByteChannel, p1 as Throwable?)
            }
            else -> {
                val presenter = obj as PlayerPresenter
                // Any caseId above 2 reaches this branch.
                presenter.releaseAndReload()
                return Unit
            }
        }
    }
}
