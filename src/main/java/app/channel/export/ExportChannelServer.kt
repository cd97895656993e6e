/*
 * Runs the admin HTTP side of the app: it exports channel backups, restores them, serves web
 * assets and logos, and hands out repositories per profile. Export loads channels, profiles and
 * relations on the IO dispatcher, serializes them to JSON and zips them as one backup.json entry
 * sent as an attachment. Restore reads the uploaded zip, checks the server id, replaces rows in
 * one database transaction, then cancels and re-enqueues schedule work and updates the
 * owner-profile settings. Shared state is the DAOs from one database instance, a sync scheduler
 * picked at construction, and a lock-guarded map of sessions keyed by profile id.
 */
package app.channel.export

import androidx.core.content.edit

import app.channels.ProfileManager
import app.background.SyncScheduler2
import app.media.ServerRepository
import app.settings2.AppSettings
import app.background.SyncScheduler
import logging.Logger
import prefs.SettingsHolder.settings
import g8.AppUtils.serializerFor

import prirelor.quasi.tv.data.client.ClientHeaders
import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.data.database.entity.ChannelEntity
import prirelor.quasi.tv.data.model.BackupExport
import prirelor.quasi.tv.service.AdminService

import io.ktor.http.ContentDisposition
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.MultiPartData
import io.ktor.http.content.PartData
import io.ktor.http.content.forEachPart
import io.ktor.utils.io.jvm.javaio.toInputStream
import io.ktor.http.defaultForFilePath
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.netty.NettyApplicationEngine
import io.ktor.server.request.path
import io.ktor.server.request.receive
import io.ktor.server.response.header
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondFile
import io.ktor.server.routing.RoutingCall
import io.ktor.server.routing.RoutingContext

import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.target.Target

import androidx.work.WorkManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.util.concurrent.locks.ReentrantLock
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlin.concurrent.withLock

class ExportChannelServer(internal val adminService: AdminService) {
    internal var server: EmbeddedServer<NettyApplicationEngine, NettyApplicationEngine.Configuration>? = null
    internal val channelDao = QuasiDatabase.getInstance(adminService).getChannelDao()
    internal val scheduleDao = QuasiDatabase.getInstance(adminService).getShowDao()
    internal val guideDao = QuasiDatabase.getInstance(adminService).getMovieDao()
    internal val recordingDao = QuasiDatabase.getInstance(adminService).getProfileDao()
    internal val playlistDao = QuasiDatabase.getInstance(adminService).getPlaylistDao()
    internal val categoryDao = QuasiDatabase.getInstance(adminService).getCollectionDao()
    internal val channelGroupDao = QuasiDatabase.getInstance(adminService).getProfileChannelRelationDao()
    /**
     * The scheduler is picked once, from the server type string at construction time, and every
     * later restore uses that same instance.
     */
    internal val syncManager = if (ServerRepository.getServerType2() == "quasiTVSync") SyncScheduler() else SyncScheduler2()
    internal val defaultSession = ChannelRepository(adminService)
    /**
     * This map is only touched under sessionsLock, in getSessionForProfile.
     */
    internal val sessionsByProfile = mutableMapOf<Long, ChannelRepository>()
    private val sessionsLock = ReentrantLock()
    internal val chunkSize = 150
    internal val pageLimit = 226

    internal suspend fun exportBackup(context: RoutingContext) {
        // A server id is created and stored the first time a backup is made
        val serverId = if (AppSettings.contentServerId.isBlank()) {
            // The id is looked up on the IO dispatcher and then saved, so later exports reuse it
            // and restorePost can compare backups against it.
            withIoContext { BackupPathLookup().lookup() }
                .also { AppSettings.contentServerId = it }
        } else AppSettings.contentServerId
        // The three loaders run one after another, each in its own switch to the IO dispatcher.
        val channels = withIoContext { BackupChannelsLoader(this@ExportChannelServer)() }
        val profiles = withIoContext { BackupProfilesLoader(this@ExportChannelServer)() }
        val relations = withIoContext { BackupRelationsLoader(this@ExportChannelServer)() }
        val ownerId = AppSettings.ownerProfileId
        val backupExport = BackupExport(serverId, ownerId, channels, profiles, relations)
        val backupJson = serializerFor(BackupExport::class.java).toJson(backupExport)
        val byteArrayOutputStream = ByteArrayOutputStream()
        // The whole archive is built in memory. Closing the stream at the end of use writes the
        // zip's central directory, so toByteArray must come after the block.
        ZipOutputStream(byteArrayOutputStream).use { zos ->
            zos.putNextEntry(ZipEntry("backup.json"))
            zos.write(backupJson.toByteArray(Charsets.UTF_8))
            zos.closeEntry()
        }
        val file = byteArrayOutputStream.toByteArray()
        // Sets the attachment header before respondBytes, because headers cannot change once the
        // body is sent.
        context.call.response.header(
            HttpHeaders.ContentDisposition,
            ContentDisposition.Attachment
                .withParameter(ContentDisposition.Parameters.FileName, "quasitv_backup.zip")
                .toString()
        )
        context.call.respondBytes(
            file,
            contentType = ContentType.Application.Zip,
            status = HttpStatusCode.OK,
        )
    }

    /**
     * Walks the entries in order and returns the text of the first non-directory entry named
     * exactly backup.json. Reading the zip stream yields only the current entry's data. If no
     * entry matches, it returns an empty string, which restorePost turns into 400.
     */
    internal fun readBackupJson(inputStream: InputStream): String {
        ZipInputStream(inputStream).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                if (!entry.isDirectory && entry.name == "backup.json") {
                    return zip
                        .bufferedReader(Charsets.UTF_8)
                        .readText()
                }
                entry = zip.nextEntry
            }
            return ""
        }
    }

    internal fun getProfileId(context: RoutingContext): Long? {
        // Null when the parameter is missing or is not a valid Long.
        return context.call.parameters["profileId"]?.toLongOrNull()
    }

    /**
     * Glide downloads the image with the shared client headers at original size, and the cached
     * file is sent as is. The blocking target.get() runs on the IO dispatcher, and its exceptions
     * reach the caller.
     */
    internal suspend fun respondLogo(url: String, call: RoutingCall) {
        val glideUrl = GlideUrl(url, ClientHeaders.glideHeaders)
        val target = Glide.with(adminService)
            .downloadOnly()
            .load(glideUrl)
            .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
        val file = withIoContext {
            target.get()
        }
        call.respondFile(file)
    }

    internal suspend fun serveWebAsset(context: RoutingContext) = with(context) {
        val path = call.request.path()
        Logger.d("web request $path")
        // Example: "/admin/" maps to "admin/index.html", and "/css/app.css" drops its leading
        // slash to become "css/app.css". The content type is guessed from the extension.
        val assetPath = when (path) {
            "/", "/admin", "/admin/" -> "admin/index.html"
            else -> path.substring(1)
        }
        try {
            call.respondBytes(ContentType.defaultForFilePath(assetPath), HttpStatusCode.OK) {
                ReadAssetContent(this@ExportChannelServer, assetPath).read()
            }
        } catch (e: Exception) {
            setStatus(HttpStatusCode.NotFound)
        }
    }

    internal suspend fun restorePost(context: RoutingContext): Unit = with(context) {
        val serviceContext = adminService
        Logger.d("Attempting to restoring from backup")
        var json = ""
        val multipart = call.receive<MultiPartData>()
        // Each file part overwrites json, so the last file part wins. Every part is disposed,
        // including parts that are not files.
        multipart.forEachPart { part ->
            if (part is PartData.FileItem) {
                json = readBackupJson(part.provider().toInputStream())
            }
            part.dispose()
        }
        // The value is empty when no file part was sent or the zip has no backup.json.
        if (json.isEmpty()) {
            setStatus(HttpStatusCode.BadRequest)
            return
        }
        // A parse error is logged and becomes null, and the request then gets 400.
        val backupExport = try {
            serializerFor(BackupExport::class.java).fromJson(json)
        } catch (e: Exception) {
            Logger.error(e)
            null
        }
        if (backupExport == null) {
            setStatus(HttpStatusCode.BadRequest)
            return
        }
        try {
            // Backups made by another server are rejected; a blank id is accepted
            if (backupExport.serverId != AppSettings.contentServerId &&
                backupExport.serverId != ""
            ) {
                setStatus(HttpStatusCode.NotFound)
                return
            } else if (backupExport.serverId.isBlank())
                Logger.warn("ServerId is blank. Backup might not be from same server. Restoring anyway")
            else
                Logger.d("Backup file is valid and server ids match")

            Logger.d("Wiping relevant data from database and restoring from backup")
            val channels = backupExport.channels.toMutableList()
            // Profiles and relations are replaced only when isSyncNeeded() is true; otherwise
            // their current rows stay as they are.
            val profiles = if (AppSettings.isSyncNeeded()) backupExport.profiles else null
            val relations = if (AppSettings.isSyncNeeded()) backupExport.profileChannelRelations else null
            // The calling thread blocks on result.get() until the cancellation of the unique
            // schedule work completes, and this happens before the tables are touched.
            WorkManager.getInstance(serviceContext)
                .cancelUniqueWork("quasitv_updateSchedule")
                .result
                .get()
            // One transaction, so a failed insert leaves the old rows in place.
            withIoContext { QuasiDatabase.getInstance(serviceContext).runInTransaction {
                // The renaming runs inside the transaction, before replaceAll, and changes each
                // entity's name in place.
                channels.forEach { localizeChannelName(it) }
                // The channels' old schedule goes with them; they are rescheduled below.
                QuasiDatabase.getInstance(serviceContext).getScheduledEpisodeDao().deleteAll()
                channelDao.replaceAll(channels)
                if (profiles != null) recordingDao.replaceAll(profiles)
                if (relations != null) channelGroupDao.replaceAll(relations)
            } }
            Logger.d("Restore from backup is successful")
            Logger.d("Rescheduling channels")
            WorkManager.getInstance(serviceContext)
                .cancelUniqueWork("quasitv_updateSchedule")
                .result
                .get()
            // The requests built with arguments 1 and 24 are flattened into one chain in that
            // order. The update-schedule work is then enqueued separately.
            SyncScheduler2.enqueueChain(
                serviceContext,
                listOf(
                    syncManager.buildScheduleRequests(1, false),
                    syncManager.buildScheduleRequests(24, false),
                ).flatten(),
            )
            syncManager.enqueueUpdateSchedule(serviceContext)
            // A backup without profiles clears the stored active profile id and sets the owner id
            // to -1, but only if an owner was set.
            if (backupExport.profiles.isEmpty() && AppSettings.ownerProfileId != -1L) {
                Logger.d("Removing owner profile id")
                Logger.d("Disabling profile access")
                AppSettings.getActiveProfileId()?.let { AppSettings.savedProfileId = it }
                settings.edit { remove("profile_activeId") }
                AppSettings.ownerProfileId = -1
                AppSettings.savedProfileId = -1
            } else {
                Logger.d("Set owner profile id to ${backupExport.ownerId}")
                // The owner id is copied from the backup even when it is -1, and the admin upgrade
                // is applied only to a real id.
                AppSettings.ownerProfileId = backupExport.ownerId
                val ownerId = AppSettings.ownerProfileId
                if (ownerId != -1L) {
                    ProfileManager.upgradeForAdminProfile(ownerId)
                }
            }
            setStatus(HttpStatusCode.OK)
        } catch (e: Exception) {
            Logger.error(e)
            setStatus(HttpStatusCode.BadRequest)
        }
    }

    internal fun localizeChannelName(channel: ChannelEntity) {
        channel.name = channelDao.uniqueChannelName(channel.name, channel.id)
    }

    internal suspend fun <T> withIoContext(block: suspend CoroutineScope.() -> T): T {
        return withContext(Dispatchers.IO, block)
    }

    internal fun RoutingContext.setStatus(status: HttpStatusCode) {
        call.response.status(status)
    }

    @JvmName("setStatusOf")
    internal fun setStatus(context: RoutingContext, status: HttpStatusCode) = context.setStatus(status)

    /**
     * A null id gets the shared default session. Any other id gets one repository per profile,
     * created lazily under the lock, so concurrent callers receive the same instance.
     */
    fun getSessionForProfile(profileId: Long?): ChannelRepository {
        if (profileId == null) {
            return defaultSession
        }
        return sessionsLock.withLock {
            sessionsByProfile.getOrPut(profileId) {
                ChannelRepository(adminService)
            }
        }
    }
}
