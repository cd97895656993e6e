/*
 * One function object whose behaviour is picked by kind, with the target and the argument cast to
 * a different type for each kind, so a mismatch throws ClassCastException at call time. Kind 3
 * returns a collection row or null, and every other branch returns Unit. Any kind outside 0 to 4
 * registers HTTP routes on the Route it is given.
 */
package app.ui.adapters

import androidx.room.util.getColumnIndexOrThrow

import app.channel.export.DeleteProfileHandler
import app.channel.export.ExportChannelServer
import app.channel.export.ImportProfileHandler
import app.channel.export.ProfilePinDeleteHandler
import app.channel.export.ChannelImportRouteHandler
import app.channel.export.ChannelListHandler
import app.channel.export.ChannelUpdateHandler
import app.channel.export.ImportChannelHandler
import app.channel.export.ProfileImageRouteHandler
import app.channel.export.ProfileImageUploadHandler
import app.settings.PurchaseListener
import app.settings.RoutingLambda2
import app.settings.UpgradeFragment
import app.settings.refreshActions
import billing.BillingManager
import com.google.android.gms.internal.play_billing.zzjn
import prirelor.quasi.tv.data.database.entity.MediaCollectionEntity
import prirelor.quasi.tv.data.database.entity.ProfileEntity
import prirelor.quasi.tv.ui.profile.ProfileSelectPresenter
import prirelor.quasi.tv.ui.search.QuasiSearchPresenter
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import io.ktor.server.routing.route
import androidx.sqlite.SQLiteConnection
import app.profile2.ProfileSelectView

class ActionDispatcher(
    val target: Any,
    val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(v1: Any?): Any? {
        // The value of the chosen branch is the function's result, and only kind 3 can give
        // anything other than Unit.
        return when (kind) {
            0 -> {
                val presenter = target as QuasiSearchPresenter
                val list = v1 as List<*>
                // The argument must be a List, and its items go to the presenter's results adapter
                // together with the presenter's calculator.
                presenter.resultsAdapter.setItems(list, presenter.calculator)
                Unit
            }
            1 -> {
                val fragment = target as UpgradeFragment
                fragment.refreshActions()
                Unit
            }
            2 -> {
                val client = target as BillingManager
                val purchases = v1 as Boolean
                // Purchases are queried only when the argument is true and the billing client
                // reports a connection, and otherwise nothing happens. The PurchaseListener wraps
                // the BillingManager and receives the async result.
                if (purchases && client.isConnected) {
                    val b = client.billingClient
                    val callback = PurchaseListener(client)
                    b.queryPurchasesAsync(callback)
                }
                Unit
            }
            3 -> {
                val collectionId = target as String
                val connection = v1 as SQLiteConnection
                // Here the target is the collection id and the argument an open connection, and
                // the id is bound as text to the single placeholder.
                val statement = connection.prepare("SELECT * FROM collection where id = ?")
                try {
                    statement.bindText(1, collectionId)
                    // Column positions are resolved before stepping, so a result without any of
                    // these four columns throws here, and the finally block still closes the
                    // statement.
                    val idIndex = getColumnIndexOrThrow(statement, "id")
                    val titleIndex = getColumnIndexOrThrow(statement, "title")
                    val updatedAtIndex = getColumnIndexOrThrow(statement, "updatedAt")
                    val contentsIndex = getColumnIndexOrThrow(statement, "contents")
                    // Only the first matching row is read, and when step returns false no row has
                    // that id, so the result is null.
                    if (statement.step()) {
                        val id = statement.getText(idIndex)
                        val title = statement.getText(titleIndex)
                        val updatedAt = statement.getLong(updatedAtIndex)
                        MediaCollectionEntity(id, title, updatedAt, statement.getText(contentsIndex))
                    } else {
                        null
                    }
                } finally {
                    statement.close()
                }
            }
            4 -> {
                val p = target as ProfileSelectPresenter
                val pair = v1 as Pair<*, *>
                // The pair carries the profile list first and a message value second, and -1 means
                // the list is shown with no message.
                val profiles = pair.first as List<ProfileEntity>
                val i = (pair.second as Number).toInt()
                // When the presenter has no view, both calls are skipped.
                val view = p.view as ProfileSelectView?
                view?.apply {
                    showProfiles(profiles)
                    if (i != -1) {
                        showMessage(i)
                    }
                }
                Unit
            }
            else -> {
                // Adds PUT and DELETE on the given Route itself, POST on /channel, PUT on
                // /channel/{channelId}, GET and POST on /channels and on /image, the /import
                // subtree from RoutingLambda2, and GET on /reset/pin. Each handler holds the
                // server.
                val server = target as ExportChannelServer
                val routing = v1 as Route
                routing.put(ImportProfileHandler(server))
                routing.delete(DeleteProfileHandler(server))
                routing.route("/channel") {
                    post(ImportChannelHandler(server))
                    route("/{channelId}") { put(ChannelUpdateHandler(server)) }
                }
                routing.route("/channels") {
                    get(ChannelListHandler(server))
                    post(ChannelImportRouteHandler(server))
                }
                routing.route("/image") {
                    get(ProfileImageRouteHandler(server))
                    post(ProfileImageUploadHandler(server))
                }
                routing.route("/import") { RoutingLambda2(server, 3)(this) }
                routing.get("/reset/pin", ProfilePinDeleteHandler(server))
                Unit
            }
        }
    }
}
