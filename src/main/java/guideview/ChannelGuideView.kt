/*
 * Gives the guide's presenter a way to push channel rows, their per-channel entries, a
 * description, a dimmed background and a scroll target to the screen, and to read back the
 * screen's click handlers.
 */
package guideview

import prirelor.quasi.tv.data.model.Episode

/** The program guide as its presenter sees it (ChannelGuideFragment). */
interface ChannelGuideView {
    fun updateChannels(newChannels: List<h6.a_2>, newChannelEntries: Map<String, List<h6.b_2<Episode>>>)
    fun showDescription(description: String)
    fun setDimmedBackground()
    fun scrollToSchedule(timeMillis: Long, selectedChannelId: String)
    fun getScheduleClickListener(): ((Episode) -> Unit)?
    fun getChannelClickListener(): ((String) -> Unit)?
}
