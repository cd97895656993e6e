/*
 * Function object whose tag a selects what to do with b, c and the call argument p1. It can remove
 * a posted d_2 action, call e with a status value and a request-builder block, or run a DAO
 * adapter on an a_2 connection. Cases 0 and 2 return Unit; the other cases return the called
 * function's result.
 */
package be

import app.database.dao.MovieStatusDao2
import app.database.dao.ScheduledEpisodeDaoImpl
import prirelor.quasi.tv.data.database.entity.MovieStatusEntity
import prirelor.quasi.tv.data.database.entity.ScheduledEpisodeEntity
import sqlite.a_2
import io.ktor.client.plugins.websocket.cio.e
import io.ktor.client.request.HttpRequestBuilder

class e_2(
    val a: Int,
    val b: Any?,
    val c: Any?
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return when (a) {
            0 -> {
                val thisRef = b as f_2
                val action = c as d_2
                // Cancels any pending run of action queued on thisRef.a.
                thisRef.a.removeCallbacks(action)
                Unit
            }

            1 -> {
                e(
                    b as Int?,
                    c as ((HttpRequestBuilder) -> Unit)?,
                    p1 as HttpRequestBuilder
                )
            }

            2 -> {
                val thisRef = b as MovieStatusDao2
                // Null entries in the array are passed to the update adapter unchanged.
                val items = c as Array<MovieStatusEntity?>
                val connection = p1 as a_2
                thisRef.updateAdapter.H(connection, items)
                Unit
            }

            else -> {
                val thisRef = b as ScheduledEpisodeDaoImpl
                val items = c as List<ScheduledEpisodeEntity?>
                val connection = p1 as a_2
                // Returns the adapter's result instead of Unit, unlike the update case.
                thisRef.insertAdapter.M(connection, items)
            }
        }
    }
}
