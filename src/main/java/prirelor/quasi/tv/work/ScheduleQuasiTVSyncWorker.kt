/*
 * Background worker that mirrors the current sync server's channels, schedule, profiles and
 * profile-channel links into the local database. doWork runs the steps in a fixed order inside one
 * try block: first a content-id check that may clear every table, then channels, schedule,
 * profiles and profile-channel relations. The three list syncs share one pattern. Each loads the
 * local rows, fetches the server list, inserts or updates rows that differ, deletes local rows
 * whose id the server no longer returns, and posts fractional progress on EventBus when
 * reportStatus is set. The schedule sync instead fetches time windows through
 * refreshScheduleWindow, which fills two maps owned by syncSchedule.
 */
package prirelor.quasi.tv.work

import android.content.Context
import androidx.core.content.edit
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import androidx.work.Worker
import app.events.ChannelItem
import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.data.database.entity.ChannelEntity
import prirelor.quasi.tv.data.database.entity.ScheduledEpisodeEntity
import prirelor.quasi.tv.data.database.entity.profilePermissions
import logging.Logger
import org.greenrobot.eventbus.EventBus
import prefs.SettingsHolder
import app.channels.ProfileManager
import app.settings2.AppSettings
import app.database2.safeRun
import app.media.QuasiTvSettings
import app.media.QuasiTvSyncServer
import java.util.Calendar

// The DAO getters and the active profile id under the names this worker reads them by.
private fun QuasiDatabase.channelDao() = getChannelDao()
private fun QuasiDatabase.scheduledEpisodeDao() = getScheduledEpisodeDao()
private fun QuasiDatabase.episodeDao() = getEpisodeDao()
private fun QuasiDatabase.profileChannelRelationDao() = getProfileChannelRelationDao()
private fun QuasiDatabase.profileDao() = getProfileDao()
private val AppSettings.activeProfileId get() = getActiveProfileId()
/**
 * Start time in epoch millis; adding duration to it gives the end time that syncSchedule compares
 * against.
 */
private val ScheduledEpisodeEntity.startTime get() = startDate.time

class ScheduleQuasiTVSyncWorker(
        context: Context,
        params: WorkerParameters
): Worker(context, params) {
    /**
     * Resolved once when the worker is built and shared by every sync step.
     */
    val database = QuasiDatabase.getInstance(context)

    override fun doWork(): Result {
        // Progress events are posted only when the caller sets reportStatus; it defaults to false.
        val reportStatus = inputData.getBoolean("reportStatus", false)
        val currentServer = QuasiTvSettings.currentServer
        // Without a server nothing runs, and the worker still reports success.
        if(currentServer != null) {
            // An exception in any step is logged and skips the steps after it. The worker still
            // returns success, so WorkManager does not retry it.
            try {
                resetOnContentChange()

                syncChannels(reportStatus)
                
                syncSchedule(reportStatus)

                syncProfiles(reportStatus)
                syncProfileChannels(reportStatus)
            } catch (e: Throwable) {
                Logger.error("safeRun %s", e, e.message)
            }

            // The Finished event with progress 1 is posted even when a step threw.
            if(inputData.getBoolean("reportStatus", false)) {
                EventBus.getDefault().post(ChannelItem("Finished", "", 1f, true))
            }
        }

        return Result.success()
    }
    
    /**
     * Asks the server for its content id and, when it differs from the stored one, clears every
     * table so the later steps rebuild from scratch. A missing server or an empty response body
     * leaves everything untouched.
     */
    fun resetOnContentChange() {
        val currentServer = QuasiTvSettings.currentServer
            ?: return
        
        val contentId = currentServer
                .service
                .retrieveContentId()
                .execute()
                .body()
                ?.contentId
            ?: return
        
        // The first id seen is only stored: sign-in has just reset the database, and a wipe here would
        // drop the library that the sync before this run brought in.
        if(AppSettings.syncContentId.isEmpty()) AppSettings.syncContentId = contentId
        if(AppSettings.syncContentId != contentId) {
            AppSettings.syncContentId = contentId
            Logger.debug("contentId changed.  Wiping synced content before resyncing")
            database.safeRun { database.clearAllTables() }
            // When an owner profile was set, the profile settings are cleared too, so that
            // syncProfiles picks the owner again from the admin profile in the fresh list.
            if(AppSettings.ownerProfileId != -1L) {
                Logger.debug("Removing owner profile id")
                Logger.debug("Disabling profile access")
                AppSettings.activeProfileId?.let { AppSettings.savedProfileId = it }
                SettingsHolder.settings.edit {
                    remove("profile_activeId")
                }
                AppSettings.ownerProfileId = -1L
                AppSettings.savedProfileId = -1L
                return
            }
        }
        
    }
    
    /**
     * Local channels are read as the first emission of the observable query. Each server channel
     * that is not equal to its local row is written, as an update when the id exists locally and
     * as an insert otherwise.
     */
    fun syncChannels(reportStatus: Boolean) {
        val server = QuasiTvSettings.currentServer
            ?: return

        Logger.debug("Syncing channels")
        val channelDao = database.channelDao()
        val scheduledEpisodeDao = database.scheduledEpisodeDao()

        val channelEntities: List<ChannelEntity> = channelDao.observeAllChannels().blockingFirst()
        val channelEntityById = channelEntities.associateBy { it.id }

        // A null body counts as an empty list, so the deletion pass below then removes every local
        // channel and its schedule.
        val syncChannels = server.service.retrieveChannels().execute().body() ?: emptyList()
        val syncChannelById = syncChannels.associateBy { it.id }

        // Progress is progressCur / size as a float: with 4 channels, the third posts 0.75. An
        // empty list posts nothing, since the loop never runs.
        val size = syncChannels.size.toFloat()
        var progressCur = 0
        database.safeRun {
            syncChannels.forEach { channel ->
                if(channelEntityById[channel.id] != channel) {
                    if(channel.id in channelEntityById) channelDao.update(arrayOf(channel)) else channelDao.insert(channel)
                }
                progressCur++
                if(reportStatus) {
                    EventBus.getDefault().post(ChannelItem("Syncing Channels", "", progressCur / size, false))
                }
            }

            // Drop local channels the server no longer has, along with their schedule
            channelEntities.filter { it.id !in syncChannelById }.forEach {
                // The channel's schedule rows are deleted before the channel row itself.
                scheduledEpisodeDao.deleteAllForChannel(it.id)
                channelDao.delete(listOf(it))
            }
        }
    }

    /**
     * Fetches the schedule between startTime and endTime, sent as epoch-millis strings, and
     * updates both maps in place. localEpisodeById gains every fetched id not yet in it, and
     * scheduleToSyncById gains every fetched entry. Only fetched rows that are new locally and
     * whose episode id is found in the episode table are inserted.
     */
    fun refreshScheduleWindow(server: QuasiTvSyncServer, localEpisodeById: MutableMap<Long, ScheduledEpisodeEntity>, scheduleToSyncById: MutableMap<Long, ScheduledEpisodeEntity>, startTime: Long, endTime: Long) {
        val scheduledEpisodeDao = database.scheduledEpisodeDao()
        val episodeDao = database.episodeDao()

        val scheduleEpisodes = server.service
            .querySchedule(mapOf("start" to startTime.toString(), "end" to endTime.toString()))
            .execute()
            .body() ?: emptyList()

        // Rows already known from the local table or from an earlier window are skipped, so the
        // second call does not insert them again.
        val missingScheduleEpisodes = scheduleEpisodes.filter { !localEpisodeById.containsKey(it.id) }
        // Only keep scheduled episodes whose episode exists locally
        val expiredEpisodeIds = missingScheduleEpisodes.map { it.episodeId }
            .chunked(50) { episodeIds -> episodeDao.getAll().filter { it.id in episodeIds }.map { it.id } }
            .flatten()
            .toSet()
        // Example: if rows pointing at episodes 7 and 9 are fetched and only 7 is in the episode
        // table, only the row pointing at 7 is inserted.
        val expiredScheduleEpisodes = missingScheduleEpisodes.filter { it.episodeId in expiredEpisodeIds }
        // Each batch of 50 is inserted on its own. A failing batch is logged and the rest still
        // run.
        expiredScheduleEpisodes.chunked(50).forEach {
            try {
                scheduledEpisodeDao.insertAll(it)
            } catch (e: Throwable) {
                Logger.error("safeRun %s", e, e.message)
            }
        }

        // All new rows are marked known here, including those skipped for a missing episode, so a
        // later window in the same run does not consider them again.
        missingScheduleEpisodes.forEach {
            localEpisodeById[it.id] = it
        }
        
        // Every fetched row, new or not, counts as still scheduled, which keeps it out of the
        // deletion pass in syncSchedule.
        scheduleEpisodes.forEach {
            scheduleToSyncById[it.id] = it
        }
    }
    
    /**
     * Runs the same upsert-and-prune pass as syncChannels, applied to profile-channel relations,
     * with nothing else deleted alongside them.
     */
    fun syncProfileChannels(reportStatus: Boolean) {
        val server = QuasiTvSettings.currentServer
            ?: return

        Logger.debug("Syncing profile channels")
        val profileChannelRelationDao = database.profileChannelRelationDao()

        val profileChannelRelationEntities = profileChannelRelationDao.getAll()
        val localProfileRelationById = profileChannelRelationEntities.associateBy { it.id }

        // A null body counts as an empty list, so every local relation is then deleted.
        val syncProfileChannelRelations = server.service.retrieveProfileChannels().execute().body() ?: emptyList()
        val syncProfileRelationById = syncProfileChannelRelations.associateBy { it.id }

        val size = syncProfileChannelRelations.size.toFloat()
        var progressCur = 0
        database.safeRun {
            syncProfileChannelRelations.forEach { relation ->
                if(localProfileRelationById[relation.id] != relation) {
                    if(relation.id in localProfileRelationById) profileChannelRelationDao.update(arrayOf(relation)) else profileChannelRelationDao.insert(relation)
                }
                progressCur++
                if(reportStatus) {
                    EventBus.getDefault().post(ChannelItem("Syncing Profile Channels", "", progressCur / size, false))
                }
            }

            profileChannelRelationEntities.filter { it.id !in syncProfileRelationById }.forEach {
                profileChannelRelationDao.delete(listOf(it))
            }
        }
    }
    
    /**
     * Upserts server profiles like syncChannels does, then manages the owner profile id kept in
     * AppSettings, where -1 means none.
     */
    fun syncProfiles(reportStatus: Boolean) {
        val server = QuasiTvSettings.currentServer
            ?: return

        Logger.debug("Syncing profiles")
        val profileDao = database.profileDao()

        val profileEntities = profileDao.getAll()
        val localProfilesById = profileEntities.associateBy { it.id }

        val syncProfileEntities = server.service.retrieveProfiles().execute().body() ?: emptyList()
        val syncProfilesById = syncProfileEntities.associateBy { it.id }

        val size = syncProfileEntities.size.toFloat()
        var progressCur = 0
        database.safeRun {
            syncProfileEntities.forEach { profile ->
                if(localProfilesById[profile.id] != profile) {
                    // Changed profiles are written back through insertArray and new ones through
                    // insertAndReturnId; the returned id is not used.
                    if(profile.id in localProfilesById) profileDao.insertArray(arrayOf(profile)) else profileDao.insertAndReturnId(profile)
                }
                progressCur++
                if(reportStatus) {
                    EventBus.getDefault().post(ChannelItem("Syncing Profiles", "", progressCur / size, false))
                }
            }

            profileEntities.filter { it.id !in syncProfilesById }.forEach {
                profileDao.delete(listOf(it))
            }
        }
        
        // Remove active profile or ownerId
        if(syncProfileEntities.isEmpty() && AppSettings.ownerProfileId != -1L) {
            Logger.debug("Removing owner profile id")
            Logger.debug("Disabling profile access")
            AppSettings.activeProfileId?.let { AppSettings.savedProfileId = it }
            SettingsHolder.settings.edit {
                remove("profile_activeId")
            }
            AppSettings.ownerProfileId = -1L
            AppSettings.savedProfileId = -1L
            return
        }
        
        // Set ownerProfileId
        if(AppSettings.ownerProfileId == -1L && syncProfileEntities.isNotEmpty()) {
            val ownerId = syncProfileEntities.find {
                it.profilePermissions.isAdmin
            }?.id ?: -1L
            
            Logger.debug("Set owner profile id to $ownerId")
            AppSettings.ownerProfileId = ownerId
            if(AppSettings.ownerProfileId != -1L) {
                ProfileManager.upgradeForAdminProfile(AppSettings.ownerProfileId)
            }
        }
    }
    
    /**
     * Syncs the schedule in two windows. The first spans one minute either side of now; the second
     * runs from two hours ago to eight hours past the latest end among the rows fetched so far.
     * Old local rows the server did not return are then deleted.
     */
    fun syncSchedule(reportStatus: Boolean) {
        val server = QuasiTvSettings.currentServer
            ?: return

        Logger.debug("Syncing schedule")
        val scheduledEpisodeDao = database.scheduledEpisodeDao()

        // This snapshot is taken before the sync, so rows inserted by the windows below are never
        // deletion candidates.
        val localScheduledEpisodes = scheduledEpisodeDao.getAll()
        val localEpisodeById = localScheduledEpisodes
            .associateBy { it.id }
            .toMutableMap()

        // Insertion-ordered map of every row returned by either window, keyed by id.
        val scheduleToSyncById = LinkedHashMap<Long, ScheduledEpisodeEntity>()
        if(reportStatus) EventBus.getDefault().post(ChannelItem("Syncing Schedule", "", 0f, false))
        
        var startTime = Calendar.getInstance()
            .apply { add(Calendar.MINUTE, -1) }
            .timeInMillis
        var endTime = Calendar.getInstance()
            .apply { add(Calendar.MINUTE, 1) }
            .timeInMillis
        refreshScheduleWindow(server, localEpisodeById, scheduleToSyncById, startTime, endTime)

        // Taken before the fetches, this time serves as both the second window's start and the
        // deletion cutoff.
        val deletionStartTime = Calendar.getInstance().apply {
            add(Calendar.HOUR, -2)
        }

        database.safeRun {
            // Example: if the latest fetched row starts at 10:00 with a duration equal to one
            // hour, it ends at 11:00 and the second window ends at 19:00. If the first window
            // returned nothing, the end becomes eight hours after time zero.
            val endAdjustment = Calendar.getInstance()
                .apply { timeInMillis = scheduleToSyncById.values.maxOfOrNull { it.startTime + it.duration } ?: 0L }
                .apply { add(Calendar.HOUR, 8) }

            endTime = endAdjustment.timeInMillis
            startTime = deletionStartTime.timeInMillis
            refreshScheduleWindow(server, localEpisodeById, scheduleToSyncById, startTime, endTime)

            if(reportStatus) {
                EventBus.getDefault().post(ChannelItem("Clearing old data", "", 0f, false))
            }

            // Delete scheduled episodes that have ended
            val startDeletionTime = deletionStartTime.timeInMillis
            // A local row is deleted only if it ended before the cutoff and neither window
            // returned it; the deletes run in batches of 50.
            val deletedSchedule = localScheduledEpisodes.filter {
                val episodeEndTime: Long = it.startTime + it.duration
                episodeEndTime < startDeletionTime
                        && it.id !in scheduleToSyncById
            }

            deletedSchedule.chunked(50).forEach {
                scheduledEpisodeDao.deleteAll(it)
            }
        }
        
        Logger.debug("Finished syncing schedule");
    }
}
