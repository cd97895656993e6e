/*
 * Provides three behaviours picked by typeId: id 0 refreshes an UpgradeFragment's actions, id 1
 * attaches a suspend handler to a Ktor route, and any other id installs the embedded HTTP server's
 * routes for an ExportChannelServer. In that last branch three GET routes are always registered.
 * The admin pages, backup, restore, profile, playlist, collection, settings and thumbnail
 * endpoints are added only when the web admin setting is on at install time. Several nested blocks
 * hand their child route to other typeId-dispatched function objects, passing along the same
 * server.
 */
package app.settings

import app.channel.export.AllProfilesRouteHandler
import app.channel.export.ChannelListRouteHandler
import app.channel.export.ChannelRouteHandler
import app.channel.export.DeletePinHandler
import app.channel.export.ExportChannelServer
import app.channel.export.ExportInfoRoute
import app.channel.export.ImportRouteHandler
import app.channel.export.LicenseStatusRouteHandler
import app.channel.export.MovieListHandler
import app.channel.export.RescheduleChannelHandler
import app.channel.export.RespondAdminText
import app.channel.export.ResetSyncRoute
import app.channel.export.ShowListHandler
import app.channel.export.StepFiveHandler
import app.channel.export.StepFourHandler
import app.channel.export.StepSixHandler
import app.channel.export.SyncToggleRoute
import app.channel.export.ThumbnailRoute
import app.channel.export.ChannelImportHandler
import app.channel.export.ChannelImportHandler3
import app.channel.export.ExportItemsRoute
import app.channel.export.ExportRouteConfigurator
import app.channel.export.PlaylistJsonHandler
import app.channel.export.SettingsExportHandler
import app.channel.export.SettingsImportHandler
import io.ktor.server.routing.RoutingContext
import io.ktor.server.routing.Route
import io.ktor.server.routing.Routing
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.route
import app.settings2.AppSettings

class RoutingLambda(val receiver: Any?, val typeId: Int): Function1<Any?, Any?> {
  override fun invoke(p1: Any?): Any? = when (typeId) {
    0 -> {
      val fragment = receiver as UpgradeFragment
      fragment.refreshActions()
      Unit
    }
    // The receiver must already be the suspend handler lambda, and it runs for requests that reach
    // this route.
    1 -> (p1 as Route).handle(receiver as suspend RoutingContext.() -> Unit)
    else -> {
      val handler = receiver as ExportChannelServer
      val routingPlugin = p1 as Routing
      // These three paths are registered whatever the admin setting is.
      routingPlugin.get("/channels", ChannelListRouteHandler(handler))
      routingPlugin.get("/server", ExportInfoRoute(handler))
      routingPlugin.get("/reset/pin/{ownerName}", DeletePinHandler(handler))
      // Admin routes are only served while the web admin is enabled
      if (AppSettings.webAdminEnabled) {
        // The {...} tail matches any deeper path under /admin, while /admin/ and / have their own
        // handlers.
        routingPlugin.get("/admin/{...}", StepFourHandler(handler))
        routingPlugin.get("/admin/", StepFiveHandler(handler))
        routingPlugin.get("/", StepSixHandler(handler))
        routingPlugin.get("/profiles/all", AllProfilesRouteHandler(handler))
        routingPlugin.get("/upgrades", LicenseStatusRouteHandler())
        routingPlugin.get("/redirect", RespondAdminText())
        routingPlugin.get("/backup", ChannelRouteHandler(handler))
        routingPlugin.post("/restore", ImportRouteHandler(handler))
        routingPlugin.get("/shows/all", ShowListHandler(handler))
        routingPlugin.get("/movies/all", MovieListHandler(handler))
        // At its root, /channel accepts POST, and each /channel/{channelId} subtree is configured
        // by ExportRouteConfigurator.
        routingPlugin.route("/channel") {
          post(ChannelImportHandler(handler))
          route("/{channelId}") { ExportRouteConfigurator(handler)(this) }
        }
        // POST /channels sits beside the always-present GET /channels, so the two methods reach
        // different handlers.
        routingPlugin.route("/channels") { post(ChannelImportHandler3(handler)) }
        routingPlugin.route("/collection") { CheckedActionHandler(handler, 2)(this) }
        routingPlugin.route("/collections") { get(ExportItemsRoute(handler)) }
        routingPlugin.route("/import") { ProServerRouteHandler(handler, 4)(this) }
        routingPlugin.route("/playlist/{playlistId}") { get(PlaylistJsonHandler(handler)) }
        // DispatchingLambda id 6 and ErrorHandlingLambda id 4 both fall into their else branches,
        // which register the playlist and profile routes on these child routes.
        routingPlugin.route("/playlists") { DispatchingLambda(handler, 6)(this) }
        routingPlugin.route("/profile") { ErrorHandlingLambda(handler, 4)(this) }
        routingPlugin.post("/reschedule", RescheduleChannelHandler(handler))
        routingPlugin.route("/settings") {
          get(SettingsExportHandler(handler))
          post(SettingsImportHandler(handler))
        }
        // A new SyncToggleRoute is built around the routing context for each request and then
        // invoked.
        routingPlugin.get("/settings/devmode") { SyncToggleRoute(this)() }
        routingPlugin.get("/settings/forceSync", ResetSyncRoute(handler))
        routingPlugin.get("/thumb/*", ThumbnailRoute(handler))
      }
      Unit
    }
  }
}
