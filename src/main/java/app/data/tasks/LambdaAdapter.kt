/*
 * Dispatches on kind to one of three one-argument calls, casting target and p1 to what each branch
 * needs.
 */
package app.data.tasks

import app.database.dao.EpisodeDao
import app.functions.Function1
import app.functions.Function2
import prirelor.quasi.tv.data.database.entity.EpisodeEntity
import io.ktor.server.routing.Route
import io.ktor.server.routing.a
import ue.c_2

class LambdaAdapter(
  val target: Any,
  val kind: Int,
) : Function1<Any?, Any?> {
  override fun invoke(p1: Any?): Any? = when (kind) {
    // Looks up the episodes of a chunk and returns their ids
    0 ->
      (target as EpisodeDao).getByIds(p1 as List<Long>).map(EpisodeEntity::id)
    1 ->
      a(
        target as Function2<Any?, Any?, Any?>,
        p1 as Route,
      )
    else -> {
      // Any kind other than 0 or 1 lands here, and a p1 that is not an Int throws
      // ClassCastException.
      val idx = p1 as Int
      val labels = target as c_2
      "${labels.f(idx)}: ${labels.g(idx).a()}"
    }
  }
}
