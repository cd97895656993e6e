/*
 * Runs one of several fixed actions, chosen by an integer selector, on an untyped receiver that
 * each branch first casts to the type it needs. A receiver of the wrong type makes that cast throw
 * ClassCastException. The SQLite branches prepare a statement, step it and close it in a finally
 * block, so the statement is released even when a read or a constructor throws. The read branches
 * look up column indexes by name once, map each row into an entity and return an ArrayList.
 * Selectors outside 0 to 9, including negative ones, fall through to the profile query.
 */
package app.database

import prirelor.quasi.tv.data.database.entity.ChannelEntity
import prirelor.quasi.tv.data.database.entity.EpisodeEntity
import prirelor.quasi.tv.data.database.entity.ProfileEntity
import io.ktor.client.plugins.a
import io.ktor.client.plugins.api.ClientPluginBuilder
import io.ktor.client.plugins.websocket.l
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.m
import io.ktor.server.engine.ApplicationEngine
import io.ktor.server.engine.d
import io.ktor.server.http.content.StaticContentConfig
import io.ktor.server.http.content.e
import io.ktor.server.routing.Route
import sqlite.SqliteConnection
import sqlite.connection.changedRowCount
import sqlite.support.SqlExecutor
import sqlite.util.getColumnIndex
import java.util.ArrayList

/**
 * The selector is a read-only constructor value, so each instance always takes the same branch;
 * JvmField exposes it as a plain field with no getter.
 */
class DatabaseQuery(
	@JvmField val selector: Int,
) : (Any?) -> Any? {

	/**
	 * The return type is Any? because branches return different things: a changed-row count, Unit,
	 * or entity lists.
	 */
	override fun invoke(receiver: Any?): Any? = when (selector) {
		0 -> {
			receiver as SqliteConnection

			// The UPDATE yields no rows, so a single step() executes it. Every row whose state is
			// outside 2, 3 and 5 gets -1, including state 0.
			val statement = receiver.prepare("UPDATE workspec SET schedule_requested_at=-1 WHERE state NOT IN (2, 3, 5)")
			try {
				statement.step()
				// Its result becomes the branch result, read from the connection right after the
				// update and before any other statement.
				changedRowCount(receiver)
			} finally {
				statement.close()
			}
		}

		// Selectors 1 to 6 only cast the receiver and delegate to the call named on that type.
		1 -> (receiver as HttpRequestBuilder).m()
		2 -> (receiver as ClientPluginBuilder<*>).a()
		3 -> (receiver as HttpRequestBuilder).l()
		4 -> (receiver as ApplicationEngine.Configuration).d()
		5 -> (receiver as StaticContentConfig<*>).e()
		6 -> Route.DefaultImpls.a(receiver)
		7 -> {
			receiver as SqlExecutor

			// IF NOT EXISTS lets this run again without failing; both tables share one schema with
			// a text primary key. The branch returns Unit.
			receiver.execute("CREATE TABLE IF NOT EXISTS `playlist` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, `contents` TEXT NOT NULL, PRIMARY KEY(`id`))")
			receiver.execute("CREATE TABLE IF NOT EXISTS `collection` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, `contents` TEXT NOT NULL, PRIMARY KEY(`id`))")
		}

		8 -> {
			receiver as SqliteConnection

			val statement = receiver.prepare("SELECT * FROM channel")
			try {
				// SELECT * gives no fixed column order, so each index is resolved by name once,
				// before the row loop.
				val nameIndex = statement.getColumnIndex("name")
				val rulesIndex = statement.getColumnIndex("rules")
				val customIndex = statement.getColumnIndex("custom")
				val hiddenIndex = statement.getColumnIndex("hidden")
				val ownerIdIndex = statement.getColumnIndex("ownerId")
				val idIndex = statement.getColumnIndex("id")
				val result = ArrayList<ChannelEntity>()
				while (statement.step()) {
					// Flags are stored as integers and any nonzero value reads as true, for
					// example 2. The Long is cut to Int first, so 4294967296 becomes 0 and reads
					// false. ownerId stays null when its column is NULL. id is not a constructor
					// parameter and is set afterwards in also.
					result.add(
						element = ChannelEntity(
							name = statement.getText(nameIndex),
							rules = statement.getText(rulesIndex),
							custom = statement.getLong(customIndex).toInt() != 0,
							hidden = statement.getLong(hiddenIndex).toInt() != 0,
							ownerId = if (statement.isNull(ownerIdIndex)) null else statement.getLong(ownerIdIndex),
						).also { channelEntity ->
							channelEntity.id = statement.getLong(idIndex)
						},
					)
				}

				// An empty table yields an empty list, not null.
				result
			} finally {
				statement.close()
			}
		}

		9 -> {
			receiver as SqliteConnection

			// The inner join drops episodes that have no movie row with the same id.
			val statement = receiver.prepare("SELECT * FROM episode INNER JOIN movie ON episode.id = movie.id")
			try {
				// Both joined tables have an id column; the join makes their values equal, so
				// either match gives the same id.
				val idIndex = statement.getColumnIndex("id")
				val showIndex = statement.getColumnIndex("show")
				val titleIndex = statement.getColumnIndex("title")
				val urlIndex = statement.getColumnIndex("url")
				val thumbIndex = statement.getColumnIndex("thumb")
				val seasonNumberIndex = statement.getColumnIndex("seasonNumber")
				val episodeNumberIndex = statement.getColumnIndex("episodeNumber")
				val durationIndex = statement.getColumnIndex("duration")
				val showIdIndex = statement.getColumnIndex("showId")
				val movieIdIndex = statement.getColumnIndex("movieId")
				val audioSupportedIndex = statement.getColumnIndex("audioSupported")
				val videoSupportedIndex = statement.getColumnIndex("videoSupported")
				val audioFormatsIndex = statement.getColumnIndex("audioFormats")
				val result = ArrayList<EpisodeEntity>()
				while (statement.step()) {
					result.add(
						element = EpisodeEntity(
							id = statement.getText(idIndex),
							show = statement.getText(showIndex),
							title = statement.getText(titleIndex),
							url = statement.getText(urlIndex),
							thumb = statement.getText(thumbIndex),
							seasonNumber = statement.getLong(seasonNumberIndex),
							episodeNumber = statement.getLong(episodeNumberIndex),
							duration = statement.getLong(durationIndex),
							showId = if (statement.isNull(showIdIndex)) null else statement.getText(showIdIndex),
							movieId = if (statement.isNull(movieIdIndex)) null else statement.getText(movieIdIndex),
							audioSupported = statement.getLong(audioSupportedIndex).toInt() != 0,
							videoSupported = statement.getLong(videoSupportedIndex).toInt() != 0,
							audioFormats = statement.getText(audioFormatsIndex),
						),
					)
				}

				result
			} finally {
				statement.close()
			}
		}

		else -> {
			// This branch handles every selector not matched above.
			receiver as SqliteConnection

			val statement = receiver.prepare("SELECT * FROM profile")
			try {
				val nameIndex = statement.getColumnIndex("name")
				val permissionsIndex = statement.getColumnIndex("permissions")
				val imageUrlIndex = statement.getColumnIndex("imageUrl")
				val pinIndex = statement.getColumnIndex("pin")
				val idIndex = statement.getColumnIndex("id")
				val result = ArrayList<ProfileEntity>()
				while (statement.step()) {
					// pin is nullable and kept null for a NULL column; id is set after
					// construction, as in the channel branch.
					result.add(
						element = ProfileEntity(
							name = statement.getText(nameIndex),
							permissions = statement.getText(permissionsIndex),
							imageUrl = statement.getText(imageUrlIndex),
							pin = if (statement.isNull(pinIndex)) null else statement.getText(pinIndex),
						).also { profileEntity ->
							profileEntity.id = statement.getLong(idIndex)
						},
					)
				}

				result
			} finally {
				statement.close()
			}
		}
	}
}
