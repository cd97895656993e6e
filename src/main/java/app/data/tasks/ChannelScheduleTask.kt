/*
 * Extends one channel's schedule from where its existing entries end up to untilDate, and runs on
 * its own as a Runnable. run first loads the candidate shows and movies named by the channel
 * rules. It then walks the stored schedule, moving any entry that doesn't start where the previous
 * one ended and saving the moved copy through worker.database. From the chosen start time it loops
 * in passes, filling time from a playlist (channelType 1), a media collection (channelType 2) or
 * the rule-selected shows and movies. Per-show and per-movie status rows, created on first use,
 * hold the position and lastScheduled time that decide where each pass resumes.
 */
package app.data.tasks

import app.data.scheduling.OrderComparator
import app.data.scheduling.ScheduleHelper
import app.data.scheduling.ShuffleComparator
import app.events.ChannelItem
import logging.Logger
import database.Schedulable
import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.data.database.entity.ChannelEntity
import prirelor.quasi.tv.data.database.entity.EpisodeEntity
import prirelor.quasi.tv.data.database.entity.MovieStatusEntity
import prirelor.quasi.tv.data.database.entity.ScheduledEpisodeEntity
import prirelor.quasi.tv.data.database.entity.ShowStatusEntity
import prirelor.quasi.tv.work.ChannelSchedulerWorker
import java.util.Calendar
import java.util.Collections
import java.util.Date
import kotlin.random.Random
import org.greenrobot.eventbus.EventBus
/**
 * One instance handles one channel. index and total are used only to build the progress fraction,
 * and fromDate and untilDate bound the time range that gets filled.
 */
class ChannelScheduleTask(
    val channel: ChannelEntity,
    val database: QuasiDatabase,
    val worker: ChannelSchedulerWorker,
    val fromDate: Date,
    val index: Int,
    val total: Int,
    val untilDate: Date,
) : Runnable {
    override fun run() {
        val thisCh = channel
        val channelRules = thisCh.channelRules
        val profileDao = database.getShowDao()
        // showIds take precedence over studioIds, and only the first studio id is queried. For
        // example, with no showIds and studioIds [a, b], only shows for a are loaded. Neither set
        // gives an empty list.
        val tvShowList =
            if (channelRules.showIds.isNotEmpty()) profileDao.getShowsByIds(
                channelRules.showIds
            ) else if (channelRules.studioIds.isNotEmpty()) profileDao.getShowsByProfile(
                channelRules.studioIds[0]
            ) else emptyList()
        val movieDao = database.getMovieDao()
        // Movies follow the same rule: explicit movieIds first, else only the first genre id, else
        // none. Both lists are used only by the default branch of the pass loop.
        val movieList = if (channelRules.movieIds.isNotEmpty())
            movieDao.getMoviesByIds(channelRules.movieIds) else if (channelRules.genreIds.isNotEmpty())
            movieDao.getByGenre(channelRules.genreIds[0]) else emptyList()
        // The walk below compares each entry with the one kept before it, so its result depends on
        // the order getForChannel returns.
        var schedules = database.getScheduledEpisodeDao().getForChannel(thisCh.id)
        // everything below reads and writes through the worker's database
        val schedulerDatabase = worker.database
        try {
            val checked: MutableList<ScheduledEpisodeEntity> = mutableListOf()
            var lastScheduled: ScheduledEpisodeEntity? = null
            // The first entry, and any entry starting before fromDate, is kept as the new
            // reference. An entry starting exactly at the reference's end is kept too. Otherwise
            // it is moved to start at that end with its own duration. Example: reference ends
            // 10:00 and the entry starts 10:05 with a 30 minute duration, so a copy timed 10:00 to
            // 10:30 is saved and becomes the reference.
            for (schedule in schedules) {
                when {
                    lastScheduled == null || schedule.startDate.before(fromDate) -> lastScheduled = schedule
                    lastScheduled?.endDate == schedule.startDate -> lastScheduled = schedule
                    lastScheduled?.endDate != null -> {
                        val endDate = lastScheduled.endDate
                        val calendar = Calendar.getInstance()
                        calendar.time = endDate
                        calendar.add(Calendar.MILLISECOND, schedule.duration.toInt())
                        val time = calendar.time
                        val scheduledEpisode = schedule.changeDates(endDate, time)
                        // save
                        schedulerDatabase.getScheduledEpisodeDao().insertAll(scheduledEpisode)
                        lastScheduled = scheduledEpisode
                    }
                }
                // After each step the current reference is appended, so moved copies take the
                // place of the originals in checked.
                lastScheduled?.let { checked.add(it) } ?: checked.add(schedule)
            }
            // The list is replaced only if the whole walk finishes; on any Throwable the error is
            // logged and the list as loaded is kept.
            schedules = checked
        } catch (e: Throwable) {
            Logger.error(e)
        }
        val schedule = schedules.lastOrNull()
        val calendar = Calendar.getInstance()
        var latestTime = schedule?.endDate ?: fromDate
        // Scheduling continues from the end of the last entry in schedules. If there is no entry,
        // or it ended before fromDate, it starts at fromDate instead.
        latestTime = if (latestTime.time < fromDate.time || schedule == null) {
            fromDate
        } else {
            schedule.endDate ?: fromDate
        }
        calendar.time = latestTime
        Logger.debug("Updating channel: ${thisCh.name}")
        // progress
        val reportStatus = worker.inputData.getBoolean("reportStatus", false)
        if (reportStatus) EventBus.getDefault()
            .post(ChannelItem("Scheduling", thisCh.name, index.toFloat() / total, false))
        // lastDate starts at the epoch so the first check passes. After that, a pass that leaves
        // the calendar where it was ends the loop, because lastDate then equals calendar.time.
        var lastDate = Date(0)
        // heuristic stop condition
        while (calendar.time.before(untilDate) && lastDate != calendar.time) {
            lastDate = calendar.time
            Logger.debug("Scheduling new episodes for channel: ${thisCh.name}")

            // Only values 1 and 2 pick the playlist and collection branches; every other
            // channelType uses the rule-selected show and movie lists.
            if (channelRules.channelType == 1) {
                val channelRules = thisCh.channelRules
                val playlistByName =
                    schedulerDatabase.getPlaylistDao().getById(channelRules.contentId)
                // return ends the whole run, not just this pass, so no further time is filled for
                // the channel.
                if (playlistByName == null) {
                    Logger.info("Playlist not found")
                    return
                }
                val playlistContents = playlistByName.playlistContents
                var episodes = playlistContents.contentIds
                // The playlist's progress is kept in one status row keyed by the channel id and
                // the literal "playlist". A new row starts with a random episodeNumber in [0,
                // size). Size is coerced to at least 1, so an empty playlist gets 0.
                var showStatus =
                    schedulerDatabase.getShowStatusDao().getShowStatus(thisCh.id, "playlist")
                if (showStatus == null) {
                    showStatus = ShowStatusEntity(
                        thisCh.id,
                        "playlist",
                        0,
                        Random.nextLong(episodes.size.toLong().coerceAtLeast(1L)),
                        Date(0)
                    )
                    Logger.debug("Adding show status to " + thisCh.name)
                    showStatus.id = schedulerDatabase.getShowStatusDao().insertAndReturnId(showStatus)
                }
                var episodeCount = 0
                var episodeIndex: Long
                // When randomizing, the ids of recently scheduled entries whose showId matches the
                // status are gathered. While the playlist size plus 4 exceeds the number of recent
                // ids, all of them are excluded. Otherwise a share is excluded, e.g. 10 episodes
                // with 20 recent ids excludes the last 5. The rest is shuffled and the index
                // starts at -1 so the first step lands on 0. Without randomizing, play resumes
                // after the stored episodeNumber.
                episodeIndex = if (channelRules.randomizeEps) {
                    // get recently played episodes
                    val showSchedule = schedulerDatabase.getScheduledEpisodeDao().getDetailedForChannel(showStatus.channelId)
                    val recent = showSchedule
                        .filter { it.showId == showStatus.showId }
                        .map { it.episodeId }
                    val envelopeSize = if (episodes.size + 4 > recent.size) {
                        recent.size
                    } else if (episodes.size >= 12) {
                        (0.75 * episodes.size).toInt()
                    } else if (episodes.size >= 4) {
                        (0.5 * episodes.size).toInt()
                    } else if (episodes.size >= 2) {
                        1
                    } else {
                        0
                    }
                    // finite set
                    val recentEpisodes = recent.takeLast(envelopeSize).toSet()
                    val newEpisodes = episodes.filter { !recentEpisodes.contains(it) }
                    episodeCount = 0
                    episodes = newEpisodes.shuffled()
                    -1L
                } else {
                    showStatus.episodeNumber
                }
                // Each pass adds at most as many found episodes as the list holds. If filtering
                // left the list empty, no step runs and the calendar stays put, which ends the
                // outer loop.
                while (calendar.time.before(untilDate) && episodeCount < episodes.size && episodes.isNotEmpty()) {
                    // The index wraps. With 3 episodes, index 2 goes to 0 and index 0 goes to 1,
                    // so a stored position past the end also restarts at 0.
                    episodeIndex = if (episodes.size - 1 <= episodeIndex) {
                        // cycle over episodes
                        0L
                    } else {
                        episodeIndex + 1
                    }

                    // Calls getEpisodeByKey
                    schedulerDatabase.getEpisodeDao().getById(episodes[episodeIndex.toInt()])
                        ?.let {
                            val oldTime = calendar.time
                            calendar.add(Calendar.MILLISECOND, it.duration.toInt())
                            // add event
                            ScheduleHelper.scheduleEpisode(
                                schedulerDatabase,
                                showStatus.channelId,
                                it,
                                oldTime,
                                calendar.time
                            )
                            episodeCount++
                        }

                    // Position and time are saved after every step, even when the id had no
                    // episode, so the next run resumes from here.
                    showStatus.episodeNumber = episodeIndex
                    showStatus.lastScheduled = calendar.time
                    schedulerDatabase.getShowStatusDao().updateAll(arrayOf<ShowStatusEntity>(showStatus) as Array<Any>)

                    // If no episode has been found by the end of a step, run stops for the
                    // channel.
                    if (episodeCount == 0) {
                        Logger.warn("No episodes found for channel ${thisCh.id}")
                        // can't find more episodes for this channel
                        return
                    }
                }
            } else if (channelRules.channelType == 2) {
                // select shows and movies
                val channelRules = thisCh.channelRules
                val collectionDao = schedulerDatabase.getCollectionDao()
                // get episodes
                val mediaCollectionEntity =
                    collectionDao.getMediaCollectionByName(channelRules.contentId)
                if (mediaCollectionEntity == null) {
                    Logger.info("collection not found")
                    return
                }
                val collectionContents = mediaCollectionEntity.collectionContents
                val contentMap = collectionContents.content
                val statuses = mutableListOf<Schedulable>()
                // add collection events to channel
                if (contentMap.containsKey("season") || contentMap.containsKey("episode")) {
                    // look up status for which episodes
                    var showStatus =
                        schedulerDatabase.getShowStatusDao().getShowStatus(thisCh.id, "episode")
                    if (showStatus == null) {
                        // create it
                        showStatus = ShowStatusEntity(
                            thisCh.id,
                            "episode",
                            0,
                            -1,
                            Date(0)
                        )
                        Logger.debug("Adding collection episodes status to " + thisCh.name)
                        showStatus.id = schedulerDatabase.getShowStatusDao().insertAndReturnId(showStatus)
                    }
                    statuses.add(showStatus)
                }
                // Each show in the collection gets its own status row, which starts at the show's
                // first ordered episode, or season 1 episode 1 if the show has none.
                if (contentMap.containsKey("show")) {
                    // collect shows from collection to find their episodes later
                    val showIds = contentMap["show"]
                    // look up show status in collection
                    val showStatuses = showIds?.mapNotNull {
                        var showStatus =
                            schedulerDatabase.getShowStatusDao().getShowStatus(thisCh.id, it)
                        if (showStatus == null) {
                            // create it
                            val firstEpisode =
                                schedulerDatabase.getEpisodeDao().getAllForShowOrdered(it).firstOrNull()
                            showStatus = ShowStatusEntity(
                                thisCh.id,
                                it,
                                firstEpisode?.seasonNumber ?: 1,
                                firstEpisode?.episodeNumber ?: 1,
                                Date(0)
                            )
                            Logger.debug("Adding showId: $it to " + thisCh.name)
                            showStatus.id = schedulerDatabase.getShowStatusDao().insertAndReturnId(showStatus)
                        }
                        showStatus
                    } ?: listOf()
                    // add show statuses
                    statuses.addAll(showStatuses)
                }
                // Each movie gets a status row with the epoch as lastScheduled, so new movies sort
                // as least recent.
                if (contentMap.containsKey("movie")) {
                    // look up movie status in collection
                    val movieIds = contentMap["movie"]
                    val movieStatuses = movieIds?.mapNotNull {
                        var movieStatus =
                            schedulerDatabase.getMovieStatusDao().getStatus(thisCh.id, it)
                        if (movieStatus == null) {
                            movieStatus = MovieStatusEntity(thisCh.id, it, Date(0))
                            Logger.debug("Adding movieId: $it to " + thisCh.name)
                            movieStatus.id = schedulerDatabase.getMovieStatusDao().insertAndReturnId(movieStatus)
                        }
                        movieStatus
                    } ?: listOf()
                    // add movie statuses
                    statuses.addAll(movieStatuses)
                }
                // exit early without statuses
                if (statuses.isEmpty()) {
                    Logger.warn("Show/movie statuses empty for ${thisCh.name}")
                    return
                }
                // The status with the latest lastScheduled marks where the previous run stopped.
                val lastStatus = statuses.maxByOrNull { it.lastScheduled }
                // starting offset
                val startingOffset =
                    if (channelRules.randomize) lastStatus?.let { statuses.indexOf(it) } ?: 0
                    else lastStatus?.let { statuses.indexOf(it) + 1 } ?: 0
                if (startingOffset < statuses.size) Collections.rotate(
                    statuses, -startingOffset
                )
                // After sorting with ShuffleComparator, the first size / 2 items are dropped and
                // the remainder shuffled. Example: 5 statuses keep 3.
                if (channelRules.randomize && statuses.size > 1) {
                    val halfSize = statuses.size / 2
                    statuses.sortWith(ShuffleComparator())
                    repeat(halfSize) { statuses.removeAt(0) }
                    statuses.shuffle()
                }
                var episodeCount = 0
                // select appropriate show or movie status items
                for (status in statuses) {
                    // Items left over when the calendar reaches untilDate are skipped in this
                    // pass.
                    if (!calendar.time.before(untilDate)) break
                    when (status) {
                        is ShowStatusEntity -> {
                            // special case values
                            if (status.showId == "episode") {
                                // get episode ids
                                val envelope = mutableListOf<EpisodeEntity>()
                                // Episodes come from the "episode" ids directly and from "season"
                                // entries written as showId;seasonId. Entries without exactly two
                                // parts are skipped, and a season id that isn't numeric is looked
                                // up as -1.
                                for (collectionEntry in collectionContents.content) {
                                    when (collectionEntry.key) {
                                        "episode" -> {
                                            val show = schedulerDatabase.getEpisodeDao().getByIds(
                                                collectionEntry.value
                                            )
                                            envelope.addAll(show)
                                        }
                                        "season" -> {
                                            collectionEntry.value.forEach {
                                                val compound = it.split(';')
                                                if (compound.size == 2) {
                                                    val (showId, seasonId) = compound
                                                    val list =
                                                        schedulerDatabase.getEpisodeDao().getAllForSeason(
                                                            seasonId.toLongOrNull() ?: -1L,
                                                            showId
                                                        )
                                                    envelope.addAll(list)
                                                }
                                            }
                                        }
                                    }
                                }
                                // This count sets how many episodes play in a row. A
                                // maxConsecutive of 1 gives 1. With minConsecutive 1 and
                                // maxConsecutive 3 the draw is from -2 to 3 and is raised to at
                                // least 1, so 1 comes up in four of six cases. Other settings draw
                                // evenly from minConsecutive to maxConsecutive.
                                val probability = if (channelRules.maxConsecutive == 1) {
                                    1
                                } else {
                                    if (channelRules.minConsecutive == 1) {
                                        val maxE =
                                            channelRules.minConsecutive - channelRules.maxConsecutive
                                        val minE = channelRules.maxConsecutive + 1
                                        Random.nextInt(maxE, minE).coerceAtLeast(1)
                                    } else {
                                        Random.nextInt(
                                            channelRules.minConsecutive, channelRules.maxConsecutive + 1
                                        )
                                    }
                                }
                                // filter by recent schedule
                                val schedule =
                                    schedulerDatabase.getScheduledEpisodeDao().getDetailedForChannel(status.channelId)
                                val recent = schedule.filter { it.showId == status.showId }
                                    .map { it.episodeId }
                                val recentEpisodeIds =
                                    recent.takeLast(maxOf(envelope.size - probability, 0)).toSet()
                                val filteredEnvelope =
                                    envelope.filter { !recentEpisodeIds.contains(it.id) }
                                val episodes = filteredEnvelope.shuffled()
                                // The run is cut to the episodes left after filtering, so it may
                                // be shorter than the drawn count or empty.
                                val subGroup = episodes.subList(
                                    0, probability.coerceAtMost(episodes.size)
                                )
                                for (ep in subGroup) {
                                    val startTime = calendar.time
                                    // modify time
                                    calendar.add(Calendar.MILLISECOND, ep.duration.toInt())
                                    // add event
                                    ScheduleHelper.scheduleEpisode(
                                        schedulerDatabase, status.channelId, ep, startTime, calendar.time
                                    )
                                    // update status
                                    status.episodeNumber = 0
                                    status.seasonNumber = -1
                                    status.lastScheduled = calendar.time
                                    schedulerDatabase.getShowStatusDao().updateAll(arrayOf<ShowStatusEntity>(status) as Array<Any>)
                                }
                                episodeCount += subGroup.size
                            } else {
                                // The helper receives the shared calendar, and the count it
                                // returns decides whether this pass found anything.
                                val c =
                                    ScheduleHelper.scheduleShow(schedulerDatabase, status, channelRules, calendar)
                                episodeCount += c
                            }
                        }
                        is MovieStatusEntity -> {
                            episodeCount += ScheduleHelper.scheduleMovie(
                                schedulerDatabase, status, channelRules, calendar
                            )
                        }
                    }
                }
                // break leaves the pass loop, and with nothing after it, this also ends run.
                if (episodeCount == 0) {
                    Logger.warn("No episodes found for channel ${thisCh.id}")
                    // can't find more episodes for this channel
                    break
                }
            } else {
                val channelRules = thisCh.channelRules
                // Each rule-selected show gets a status row on first use, starting at its first
                // ordered episode, or 1 and 1 if it has none.
                val channelShowStatuses = tvShowList.map { tvShow ->
                    // read statuses
                    val channelShows = schedulerDatabase.getShowStatusDao().getShowStatus(
                        thisCh.id, tvShow.id
                    )
                        ?: run {
                            val firstEpisode =
                                schedulerDatabase.getEpisodeDao().getAllForShowOrdered(tvShow.id).firstOrNull()
                            ShowStatusEntity(
                                thisCh.id,
                                tvShow.id,
                                firstEpisode?.seasonNumber ?: 1,
                                firstEpisode?.episodeNumber ?: 1,
                                Date(0)
                            ).apply {
                                Logger.debug("Adding " + tvShow.name + " to " + thisCh.name)
                                id = schedulerDatabase.getShowStatusDao().insertAndReturnId(this)
                            }
                        }
                    channelShows
                }
                // Missing movie statuses are inserted with the epoch as lastScheduled, so new
                // movies sort as least recent.
                val channelMovieStatuses = movieList.map {
                    return@map schedulerDatabase.getMovieStatusDao().getStatus(
                        thisCh.id, it.id
                    ) ?: MovieStatusEntity(
                        thisCh.id, it.id, Date(0)
                    ).apply {
                        Logger.debug("Adding " + it.name + " to " + thisCh.name)
                        id = schedulerDatabase.getMovieStatusDao().insertAndReturnId(this)
                    }
                }
                // Each string in the rules' order is mapped to its position and handed to
                // OrderComparator for the sort below.
                val genreOrder = thisCh.channelRules.order
                // order by genre
                val indexed = genreOrder.mapIndexed { i, str ->
                    str to i
                }.toMap()
                // get schedulable
                val schedulable = mutableListOf<Schedulable>()
                schedulable.addAll(channelShowStatuses)
                schedulable.addAll(channelMovieStatuses)
                val list = schedulable.sortedWith(OrderComparator(indexed)).toMutableList()
                // exit early without statuses
                if (list.isEmpty()) {
                    Logger.warn("Show/movie statuses empty for ${thisCh.name}")
                    return
                }
                // Rotation and random trimming work as in the collection branch, resuming after,
                // or at, the most recently scheduled item.
                val lastActiveShow = list.maxByOrNull { it.lastScheduled }
                val startingOffset =
                    if (channelRules.randomize) lastActiveShow?.let { list.indexOf(it) } ?: 0
                    else lastActiveShow?.let { list.indexOf(it) + 1 } ?: 0
                if (startingOffset < list.size) Collections.rotate(
                    list, -startingOffset
                )
                if (channelRules.randomize && list.size > 1) {
                    val halfSize = list.size / 2
                    list.sortWith(ShuffleComparator())
                    repeat(halfSize) { list.removeAt(0) }
                    list.shuffle()
                }
                var episodeCount = 0
                // select appropriate show or movie status items
                for (status in list) {
                    if (!calendar.time.before(untilDate)) break
                    when (status) {
                        is ShowStatusEntity -> {
                            val c = ScheduleHelper.scheduleShow(schedulerDatabase, status, channelRules, calendar)
                            episodeCount += c
                        }
                        is MovieStatusEntity -> {
                            episodeCount += ScheduleHelper.scheduleMovie(
                                schedulerDatabase, status, channelRules, calendar
                            )
                        }
                    }
                }
                // A pass with no scheduled items stops the channel instead of repeating the same
                // empty pass.
                if (episodeCount == 0) {
                    Logger.warn("No episodes found for channel ${thisCh.id}")
                    // can't find more episodes for this channel
                    break
                }
            }
        }
    }
}
