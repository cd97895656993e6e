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
import app.database.RouteLambda
import io.ktor.server.routing.RegexRoutingKt
import io.ktor.server.routing.Route
import io.ktor.server.routing.Routing
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.route
import app.settings2.AppSettings

/**
 * typeId picks the branch; a receiver or p1 of the wrong type throws ClassCastException.
 */
class RoutingLambda(val receiver: Any?, val typeId: Int): Function1<Any?, Any?> {
  override fun invoke(p1: Any?): Any? = when (typeId) {
    0 -> {
      val fragment = receiver as UpgradeFragment
      refreshActions(fragment)
      Unit
    }
    1 -> RegexRoutingKt.f(receiver as Function2<Any?, Any?, Any?>, p1 as Route)
    else -> {
      val handler = receiver as ExportChannelServer
      val routingPlugin = p1 as Routing
      // These three GET routes are registered whether or not the web admin is enabled.
      routingPlugin.get("/channels", ChannelListRouteHandler(handler, null))
      routingPlugin.get("/server", ExportInfoRoute(handler, null))
      routingPlugin.get("/reset/pin/{ownerName}", DeletePinHandler(handler, null))
      // Admin routes are only served while the web admin is enabled
      if (AppSettings.isWebAdminEnabled) {
        // "{...}" matches any number of trailing segments under /admin, while "/admin/" matches
        // only that exact path.
        routingPlugin.get("/admin/{...}", StepFourHandler(handler, null))
        routingPlugin.get("/admin/", StepFiveHandler(handler, null))
        routingPlugin.get("/", StepSixHandler(handler, null))
        routingPlugin.get("/profiles/all", AllProfilesRouteHandler(handler, null))
        routingPlugin.get("/upgrades", LicenseStatusRouteHandler(2, null))
        routingPlugin.get("/redirect", RespondAdminText(2, null))
        routingPlugin.get("/backup", ChannelRouteHandler(handler, null))
        routingPlugin.post("/restore", ImportRouteHandler(handler, null))
        routingPlugin.get("/shows/all", ShowListHandler(handler, null))
        routingPlugin.get("/movies/all", MovieListHandler(handler, null))
        routingPlugin.route(
          "/channel",
          io.ktor.client.plugins.b_2(handler, 2)
        )
        // GET /channels exists regardless of the flag; the nested routes under /channels are added
        // only here.
        routingPlugin.route(
          "/channels",
          io.ktor.client.plugins.c_2(handler, 6)
        )
        routingPlugin.route("/collection", CheckedActionHandler(handler, 2))
        routingPlugin.route("/collections", RouteLambda(handler, 7))
        routingPlugin.route("/import", ProServerRouteHandler(handler, 4))
        routingPlugin.route("/playlist", PlaylistRouteLambda(handler, 4))
        routingPlugin.route("/playlists", DispatchingLambda(handler, 6))
        routingPlugin.route("/profile", ErrorHandlingLambda(handler, 4))
        routingPlugin.post("/reschedule", RescheduleChannelHandler(handler, null))
        routingPlugin.route("/settings", wd.l_2(handler, 1))
        routingPlugin.get("/settings/devmode", SyncToggleRoute(2, null))
        routingPlugin.get("/settings/forceSync", ResetSyncRoute(handler, null))
        // "*" matches exactly one path segment after /thumb.
        routingPlugin.get("/thumb/*", ThumbnailRoute(handler, null))
      }
      Unit
    }
  }
}
