/*
 * A single Function1 whose behaviour is chosen by the kind number given at construction. Each
 * branch casts target and the argument to the types it expects, so a caller must pair each kind
 * with matching objects or a ClassCastException follows. Kind 0 writes a text into the description
 * of the settings action with id 3 and refreshes it. Kind 3 switches a player presenter between
 * playing and stopped. Any other kind mounts a playlist sub-route for the export server, and kinds
 * 1 and 2 return the results of library helpers.
 */
package app.settings

import app.channel.export.ExportChannelServer
import app.routes.PlaylistRoutes
import prirelor.quasi.tv.ui.player.PlayerPresenter
import io.ktor.server.application.ApplicationCallPipeline
import io.ktor.server.application.CreatePluginUtilsKt
import io.ktor.server.netty.http2.HttpFrameAdapterKt
import io.ktor.server.routing.Route
import io.ktor.server.routing.route
import io.netty.buffer.ByteBuf
import java.nio.ByteBuffer

class ActionDescriptionHandler(val target: Any, val kind: Int) : Function1<Any?, Any> {
    override fun invoke(p1: Any?): Any {
        return when(kind){
            0 -> {
                val fragment = this.target as SettingsFragment
                val string = p1 as String
                val action = fragment.findActionById(3L)
                // When no action with id 3 exists, the text is dropped and nothing is refreshed.
                if (action != null) {
                    action.description = string
                    fragment.notifyActionChanged(3L)
                }
                Unit
            }
            1 -> {
                val block = this.target as Function0<Any?>
                val pipeline = p1 as ApplicationCallPipeline
                CreatePluginUtilsKt.e(block, pipeline)
            }
            2 -> {
                val byteBuf = this.target as ByteBuf
                val byteBuffer = p1 as ByteBuffer
                HttpFrameAdapterKt.a(byteBuf, byteBuffer)
            }
            3 -> {
                val presenter = this.target as PlayerPresenter
                val boolean = p1 as Boolean
                // Only a real change acts, so a repeated true does not start a second round of
                // periodic updates.
                if (presenter.isPlaying != boolean) {
                    if (boolean) {
                        presenter.isPlaying = boolean
                        presenter.startPeriodicUpdates()
                    } else {
                        // Progress is reported while isPlaying is still true. With no current
                        // episode, only the flag is cleared.
                        val episode = presenter.currentEpisode
                        if (episode != null) {
                            presenter.reportPlaybackProgress(episode)
                        }
                        presenter.isPlaying = boolean
                    }
                }
                Unit
            }
            else -> {
                // Every kind other than 0 to 3 lands here, for example 4 or 7.
                val server = this.target as ExportChannelServer
                val route = p1 as Route
                route.route("/{playlistId}", PlaylistRoutes(server, 4))
                Unit
            }
        }
    }
}
