/*
 * Shows a program guide and a details panel for the selected schedule. A presenter kept in a
 * ViewModel holder is created or reused in onCreate, registered as a lifecycle observer, and
 * attached to this fragment in onActivityCreated. When channels and their schedules arrive through
 * updateChannels, the fragment works out a time range and rebuilds each channel's list so its
 * entries cover that range without gaps or too-short items. Selecting a schedule fills the details
 * panel and asks the presenter, on a background executor, for its description. Clicks reach the
 * two select handlers through the presenter's view.
 */
package prirelor.quasi.tv.ui.guide

import timber.log.Timber

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.viewModels
import androidx.lifecycle.LifecycleObserver
import app.media.ServerRepository
import concurrent.BackgroundExecutor
import prirelor.quasi.tv.R
import prirelor.quasi.tv.data.client.ClientHeaders
import prirelor.quasi.tv.data.model.Episode
import guideview.ChannelGuideView
import aldanor.viewById
import java.time.ZoneOffset
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import java.text.DateFormat
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class ChannelGuideFragment :
    com.egeniq.androidtvprogramguide.a_2<Episode>(), ChannelGuideView {

    /**
     * Returned by getScheduleClickListener; while null, schedule clicks do nothing.
     */
    var episodeSelectHandler: EpisodeSelectHandler? = null
    /**
     * Returned by getChannelClickListener; while null, channel clicks do nothing.
     */
    var channelSelectHandler: ChannelSelectHandler? = null
    
    /**
     * Passed with imageHeight to formatEpisodeTitle to build the details image URL; the on-screen
     * width comes from tvImageWidth or movieImageWidth instead.
     */
    private val imageWidth = 300
    private val imageHeight = 176
    /**
     * Read once when the fragment is built: the default zone's offset at that instant, in
     * milliseconds, divided by 1000. For example, 3600000 ms gives +01:00. It is not updated
     * later, even if the zone's offset changes.
     */
    private val timeZoneOffset: ZoneOffset =
        ZoneOffset.ofTotalSeconds(TimeZone.getDefault().getOffset(Calendar.getInstance().time.time) / 1000)
    private val detailsTitle: TextView by viewById(R.id.cyneren_detail_title)
    private val detailsMetadata: TextView by viewById(R.id.cyneren_detail_metadata)
    private val detailsDescription: TextView by viewById(R.id.cyneren_detail_description)
    private val detailsImage: ImageView by viewById(R.id.cyneren_detail_image)
    /**
     * Stays 0 until onCreate reads the dimension, so it must not be used before then.
     */
    private var tvImageWidth = 0
    private var movieImageWidth = 0

    /**
     * Shared with the ViewModel holder, so a recreated fragment gets the same presenter back.
     */
    private var presenter: GuidePresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The zero check makes sure the dimensions are read only once per fragment instance.
        if (tvImageWidth == 0) {
            tvImageWidth = resources.getDimensionPixelSize(R.dimen.cyneren_detail_image_tv_width)
            movieImageWidth = resources.getDimensionPixelSize(R.dimen.cyneren_detail_image_movie_width)
        }

        // The holder outlives configuration changes, so a new presenter is built only the first
        // time. When there are no arguments, it gets an empty Bundle.
        val presenterHolder: GuidePresenter.GuidePresenterHolder by viewModels()
        if (presenterHolder.presenter == null) {
            presenterHolder.presenter = GuidePresenter(
                requireActivity().applicationContext,
                arguments ?: Bundle()
            )
        }
        val guidePresenter = presenterHolder.presenter as GuidePresenter?
        this.presenter = guidePresenter
        // The cast throws if GuidePresenter is not a LifecycleObserver.
        lifecycle.addObserver(guidePresenter as LifecycleObserver)
    }

    /**
     * Replaces the contents of E's f and g with the new channels and entries. It then computes a
     * new range [a, b] from the earliest positive first start and the latest finite last end. Each
     * channel's list is rebuilt to fit that range: entries are clipped, the edges and gaps are
     * padded with -1 filler entries, and short entries are lengthened. Finally it calls e with a
     * window of the old width, calls F on each row, and calls k with a value chosen by whether the
     * input was empty.
     */
    override fun updateChannels(
        newChannels: List<h6.a_2>,
        newChannelEntries: Map<String, List<h6.b_2<Episode>>>
    ) {
        E.apply {
            f.clear()
            g.clear()
            f.addAll(newChannels)
            g.putAll(newChannelEntries)

            val oldEpochMillis = com.egeniq.androidtvprogramguide.d_2.h
            // The width is taken before a and b change, so the new window keeps the old width.
            val windowSizeMilli = d - c
            // The guide starts half an hour ago, or earlier if a channel's first schedule starts before that.
            var newStart = Calendar.getInstance().time.time - TimeUnit.MINUTES.toMillis(30)
            var newEnd: Long? = null
            f.forEach { epgChannel ->
                val channelEntry = g[epgChannel.id]

                if (channelEntry != null && channelEntry.size != 0) {
                    val last = channelEntry.last()
                    val first = channelEntry.first()
                    // For example, if the last ends are Long.MAX_VALUE, 5000 and 8000, newEnd
                    // becomes MAX_VALUE, then 5000, then 8000.
                    if (newEnd == null || newEnd == Long.MAX_VALUE)
                        newEnd = last.c
                    // First starts of zero or less are ignored when choosing the range start.
                    if (newStart > first.b && first.b > 0)
                        newStart = first.b
                    // A Long.MAX_VALUE end is replaced by the next channel's last end. After
                    // that, only finite ends can raise it, so newEnd is the latest finite end
                    // across channels.
                    if (newEnd!! < last.c && last.c != Long.MAX_VALUE)
                        newEnd = last.c
                }
            }

            a = newStart
            // If no channel has entries, newEnd stays null and b keeps the value of d.
            b = newEnd ?: d

            // When the range is empty or inverted, g keeps the raw entries unchanged.
            if (b > a)
                f.forEach { epgChannel ->
                    val id = epgChannel.id
                    val data = g[id] ?: emptyList()
                    // The list is copied into a mutable list so it can be edited before being
                    // written back.
                    val validSchedules = data.toMutableList()

                    if (validSchedules.isEmpty()) {
                        // A channel with no entries gets a single filler with id -1 and null
                        // content that spans the whole range.
                        validSchedules.add(h6.b_2<Episode>(-1L, a, b, h6.b_2.a_2(a, b), false, null, null))
                    } else {
                        val start = a
                        val end = b
                        val iter = validSchedules.listIterator()

                        // Remove schedules that are out of range, trim the ones that overlap the edges
                        while (iter.hasNext()) {
                            val schedule = iter.next()
                            // An entry is dropped when it ends before the range or starts after
                            // it. For example, with a range of 1000..5000, an entry 6000..7000 is
                            // removed, and an entry 500..6000 is clamped to 1000..5000.
                            if (schedule.c < start || schedule.b > end) {
                                iter.remove()
                            } else {
                                when {
                                    schedule.b < start && schedule.c > end ->
                                        iter.set(schedule.copy(b = start, c = end))
                                    schedule.b < start ->
                                        iter.set(schedule.copy(b = start))
                                    schedule.c > end ->
                                        iter.set(schedule.copy(c = end))
                                }
                            }
                        }

                        if (a < start) {
                            a = start
                        }

                        if (b > end) {
                            b = end
                        }

                        // Fill the space after the last schedule up to the end of the range.
                        validSchedules.lastOrNull().let { last ->
                            if (last == null || b > last.c) {
                                // When every entry was removed, the filler covers the whole range.
                                val filledStart = last?.c ?: a
                                val filledEnd = b
                                validSchedules.add(
                                    h6.b_2<Episode>(-1L, filledStart, filledEnd, h6.b_2.a_2(filledStart, filledEnd), false, null, null)
                                )
                            } else if (last.c == Long.MAX_VALUE) {
                                // When the last entry's end is Long.MAX_VALUE, it is replaced by a
                                // filler that starts at its b and ends at b.
                                validSchedules.removeAt(validSchedules.size - 1)
                                val filledStart = last.b
                                val filledEnd = b
                                validSchedules.add(
                                    h6.b_2<Episode>(-1L, filledStart, filledEnd, h6.b_2.a_2(filledStart, filledEnd), false, null, null)
                                )
                            }
                        }

                        // Fill the space from the start of the range up to the first schedule.
                        validSchedules.firstOrNull().let { first ->
                            if (first == null || a < first.b) {
                                val filledStart = a
                                // When a was already at or past first.b, a start of zero or less
                                // is handled in the branch below instead.
                                val filledEnd = first?.b ?: b
                                validSchedules.add(
                                    0,
                                    h6.b_2<Episode>(-1L, filledStart, filledEnd, h6.b_2.a_2(filledStart, filledEnd), false, null, null)
                                )
                            } else if (first.b <= 0) {
                                // A first entry with a start of zero or less is swapped for a
                                // filler from a to its end.
                                validSchedules.removeAt(0)
                                val filledStart = a
                                val filledEnd = first.c
                                validSchedules.add(
                                    0,
                                    h6.b_2<Episode>(-1L, filledStart, filledEnd, h6.b_2.a_2(filledStart, filledEnd), false, null, null)
                                )
                            }
                        }

                        // Close small gaps by stretching the previous schedule, fill larger ones.
                        validSchedules.listIterator().apply {
                            while (hasNext()) {
                                val currentSchedule = next()
                                if (hasNext()) {
                                    // Just after next(), nextIndex() points at the following
                                    // entry, so indexing reads it without moving the iterator.
                                    val nextSchedule = validSchedules[nextIndex()]
                                    // A gap smaller than d_2.i is closed by moving the current end
                                    // forward to the next start. An overlap gives a negative gap
                                    // and pulls the current end back the same way.
                                    if (nextSchedule.b - currentSchedule.c < com.egeniq.androidtvprogramguide.d_2.i) {
                                        set(currentSchedule.copy(c = nextSchedule.b))
                                    } else {
                                        // The iterator's add inserts the filler after the current
                                        // entry and leaves the cursor behind it, so the next call
                                        // to next() still returns the original following entry.
                                        add(
                                            h6.b_2<Episode>(
                                                -1L,
                                                currentSchedule.c,
                                                nextSchedule.b,
                                                h6.b_2.a_2(currentSchedule.c, nextSchedule.b),
                                                false,
                                                null,
                                                null
                                            )
                                        )
                                    }
                                }
                            }
                        }

                        // Extend schedules that are too short and shift the following ones.
                        validSchedules.listIterator().apply {
                            // Holds how far the previous lengthened entry pushed past its old end;
                            // every following start is moved by this amount.
                            var carryOverDuration: Long = 0
                            while (hasNext()) {
                                val currentSchedule = next()
                                val endMillis = currentSchedule.c
                                val program = currentSchedule.g
                                val currentStartMillis =
                                    currentSchedule.b + carryOverDuration
                                val currentDuration = endMillis - currentStartMillis
                                if (!hasNext() && (carryOverDuration > 0L || currentDuration < oldEpochMillis)) {
                                    Timber.d(
                                        "The last schedule ($program) has been extended because it was too short."
                                    )

                                    set(
                                        currentSchedule.copy(b = currentStartMillis,
                                            c = maxOf(currentStartMillis + oldEpochMillis, endMillis)))
                                } else if (currentDuration < oldEpochMillis) {
                                    Timber.d(
                                        "The schedule $program has been extended because it was too short."
                                    )

                                    // The entry is lengthened to exactly the minimum from its
                                    // shifted start, and the carry-over is replaced rather than
                                    // added to.
                                    val extendedSchedule = currentSchedule.copy(b = currentStartMillis,
                                                                                c = currentStartMillis + oldEpochMillis)
                                    set(
                                        extendedSchedule
                                    )

                                    carryOverDuration = extendedSchedule.c - endMillis
                                } else if (carryOverDuration > 0L) {
                                    Timber.d(
                                        "The schedule $program has been shortened" + " because the previous schedule had to be extended."
                                    )
                                    set(
                                        currentSchedule.copy(b = currentStartMillis)
                                    )

                                    // Carry-over clears only when an entry is long enough to
                                    // absorb the shift.
                                    carryOverDuration = 0L
                                }
                            }
                        }
                    }
                    // The rebuilt list replaces the channel's raw entries in g.
                    g[id] = validSchedules
                }

            val rangeStart = a
            e(
                rangeStart,
                rangeStart + windowSizeMilli
            )
            e.forEach { row -> row.F() }

        }

        // Both inputs must be non-empty to choose a_4.a; otherwise a new b_2 is passed.
        if (newChannels.isNotEmpty() && newChannelEntries.isNotEmpty()) {
            k(com.egeniq.androidtvprogramguide.a_2.a_3.a_4.a)
        } else {
            k(com.egeniq.androidtvprogramguide.a_2.a_3.b_2())
        }
    }

    override fun showDescription(description: String) {
        detailsDescription.text = description
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The presenter is created in onCreate, which has already run at this point.
        presenter?.attachView(this)
    }

    /**
     * Returns the offset captured when the fragment was built, not the current one.
     */
    override fun N(): ZoneOffset {
        return timeZoneOffset
    }

    override fun P(channel: h6.a_2) {
        presenter?.let {
            val channelId = channel.id
            // The lookup goes through the presenter's view. If the presenter, its view or the
            // handler is null, nothing happens.
            it.view?.getChannelClickListener()?.invoke(channelId)
        }
    }

    override fun Q(schedule: h6.b_2<Episode>) {
        val episode = schedule.g
        // A schedule whose g is null is logged and not opened.
        if (episode == null) {
            Timber.e("Unable to open schedule: $episode")
            return
        }
        presenter?.view?.getScheduleClickListener()?.invoke(episode)
    }

    /**
     * Fills the details panel from the schedule's g. If the schedule itself is null, nothing
     * changes; if g is null, the panel is cleared.
     */
    override fun R(schedule: h6.b_2<Episode>?) {
        if (schedule == null) {
            return
        }
        val episode = schedule.g
        if (episode != null) {
            if (!episode.isMovie) {
                detailsTitle.text = episode.title
                val timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT)
                val dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM)
                // Non-movie metadata reads as show title, then "S" season and "E" episode, then
                // start-end times, then start date, joined by bullets.
                detailsMetadata.text = episode.showTitle + " \u2022 S" + episode.season + " E" + episode.episodeNumber +
                        " \u2022 " + timeFormat.format(episode.startTime) + "-" + timeFormat.format(episode.endTime) +
                        " \u2022 " + dateFormat.format(episode.startTime)
                // The description stays blank until loadDescription answers through
                // showDescription.
                detailsDescription.text = ""
                detailsImage.updateLayoutParams { width = tvImageWidth }
            } else {
                // For movies, showTitle goes in the title line, and title opens the metadata line.
                detailsTitle.text = episode.showTitle
                val timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT)
                val dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM)
                detailsMetadata.text = episode.title + " \u2022 " + timeFormat.format(episode.startTime) + "-" +
                        timeFormat.format(episode.endTime) + " \u2022 " + dateFormat.format(episode.startTime)
                detailsDescription.text = ""
                detailsImage.updateLayoutParams { width = movieImageWidth }
            }

            val requestManager = Glide.with(detailsImage)
            // If no server is returned, the URL is empty, and Glide gets a null model instead of a
            // URL to fetch.
            val imageUrl = ServerRepository.getServer()?.formatEpisodeTitle(episode, imageWidth, imageHeight) ?: ""
            val request = requestManager.`as`(Drawable::class.java)
                .load(if (imageUrl.isEmpty()) null else GlideUrl(Uri.parse(imageUrl).toString(), ClientHeaders.glideHeaders))
            // Non-movie images are cropped to fill the width; movie images are fitted whole.
            val scaledRequest = if (!episode.isMovie) {
                request.centerCrop()
            } else {
                request.fitCenter()
            }
            scaledRequest.dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL)
                .transition(DrawableTransitionOptions().dontTransition())
                .into(detailsImage)

            // The description load runs on BackgroundExecutor, away from the calling thread.
            presenter?.let { guidePresenter ->
                BackgroundExecutor.execute { guidePresenter.loadDescription(episode) }
            }
        } else {
            detailsTitle.text = ""
            detailsMetadata.text = ""
            detailsDescription.text = ""
            // Resets the image to the non-movie width and cancels any pending Glide load on the
            // view.
            detailsImage.updateLayoutParams { width = tvImageWidth }
            val requestManager = Glide.with(detailsImage)
            requestManager.clear(detailsImage)

            presenter?.let { guidePresenter ->
                val emptyEpisode = Episode("", "", "", "", "", 0L, 0L, 0L, false, false, "")
                BackgroundExecutor.execute { guidePresenter.loadDescription(emptyEpisode) }
            }
        }
    }

    override fun setDimmedBackground() {
        // Alpha 175 out of 255 makes the dark gray partly see-through.
        view?.setBackgroundColor(androidx.core.graphics.ColorUtils.setAlphaComponent(Color.DKGRAY, 175))
    }

    override fun S() {
        // k is called before the presenter starts loading the guide.
        k(com.egeniq.androidtvprogramguide.a_2.a_3.c_2.a)
        presenter?.loadGuide(this)
    }

    override fun v(channel: h6.a_2) {
        // Shows the details for whatever E.b returns for the channel's id; null leaves the panel
        // as it is.
        R(E.b(channel.id))
    }

    override fun scrollToSchedule(timeMillis: Long, selectedChannelId: String) {
        E.apply {
            // A channel that is not found gives -1, which is mapped to null so that nothing
            // happens.
            val channelPosition = f.indexOfFirst { channel ->
                channel.id == selectedChannelId
            }.let {
                if (it >= 0) {
                    it
                } else null
            }

            channelPosition?.let { position ->
                s()?.smoothScrollToPosition(position)

                val focusSchedule =
                    g[selectedChannelId]?.find { schedule ->
                        schedule.b <= timeMillis && timeMillis < schedule.c
                    }

                focusSchedule?.let {
                    a5.j1_2.b = it
                    // When d returns false for the entry's start, d1 is set and s() is asked for
                    // focus instead.
                    if (!d(it.b)) {
                        s()?.apply {
                            d1 = true
                            requestFocus()
                        }
                    }
                } ?: let {
                    // When no entry contains the time, d is called with the requested time itself.
                    d(timeMillis)
                }
            }
        }
    }

    override fun getScheduleClickListener(): ((Episode) -> Unit)? {
        return episodeSelectHandler
    }

    override fun getChannelClickListener(): ((String) -> Unit)? {
        return channelSelectHandler
    }
}
