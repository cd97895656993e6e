/*
 * Dispatches one invoke call by typeId. Id 0 shows an error on a settings activity, id 2 sets a
 * route's request handler, id 3 deletes one episode row by id, and any other id installs the
 * profile GET, POST and per-profile routes. Receiver and argument are cast per branch, so each id
 * needs its matching types.
 */
package app.settings

import androidx.sqlite.SQLiteConnection
import app.channel.export.ExportChannelServer
import app.channel.export.ProfileImportRouteHandler
import app.channel.export.ProfileJsonRouteHandler
import app.ui.adapters.ActionDispatcher
import prirelor.quasi.tv.ui.settings.SettingsActivity
import io.ktor.server.routing.Route
import io.ktor.server.routing.RoutingContext
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.route
import g8.AppUtils

class ErrorHandlingLambda(val receiver: Any?, val typeId: Int): Function1<Any?, Any?> {
  override fun invoke(p1: Any?): Any? = when (typeId) {
    0 -> {
      val activity = receiver as SettingsActivity
      val errorMessage = p1 as String
      // The message is dropped silently once the activity is finishing or destroyed.
      if (!activity.isDestroyed && !activity.isFinishing) {
        AppUtils.showErrorMessage(activity, errorMessage, false)
      }
      Unit
    }
    2 -> (p1 as Route).handle(receiver as suspend RoutingContext.() -> Unit)
    3 -> {
      val itemId = receiver as String
      val db = p1 as SQLiteConnection
      val statement = db.prepare("DELETE FROM episode where id = ?")
      try {
        statement.bindText(1, itemId)
        statement.step()
      } finally {
        // The prepared statement is closed even when binding or stepping throws.
        statement.close()
      }
      Unit
    }
    else -> {
      val dispatcher = receiver as ExportChannelServer
      val route = p1 as Route
      route.get(ProfileJsonRouteHandler(dispatcher))
      route.post(ProfileImportRouteHandler(dispatcher))
      route.route("/{profileId}") { ActionDispatcher(dispatcher, 5)(this) }
      Unit
    }
  }
}
