package app.database.dao

import io.reactivex.Observable
import prirelor.quasi.tv.data.database.entity.ChannelEntity

/**
 * Reads and writes the `channel` table; ChannelDaoImpl is the implementation.
 */
abstract class ChannelDao {
  abstract fun delete(items: List<ChannelEntity>)
  abstract fun insert(item: ChannelEntity): Long
  abstract fun insertAll(items: List<ChannelEntity>): List<Long>
  abstract fun update(items: Array<ChannelEntity>)
  abstract fun countChannels(profileId: Long): Int
  abstract fun deleteAllChannels()
  abstract fun clearChannelRules()
  abstract fun deleteChannel(id: Long)
  abstract fun observeAllChannels(): Observable<List<ChannelEntity>>
  abstract fun observeChannelsByProfile(id: Long): Observable<List<ChannelEntity>>
  abstract fun observeEnabledChannels(): Observable<List<ChannelEntity>>
  abstract fun observeChannelsByCategory(id: Long): Observable<List<ChannelEntity>>
  abstract fun getChannelsSnapshot(): List<ChannelEntity>
  abstract fun observeChannelsOrdered(): Observable<List<ChannelEntity>>
  abstract fun observeChannelsByOwner(id: Long): Observable<List<ChannelEntity>>
  abstract fun observeChannelCount(): Observable<List<ChannelEntity>>
  abstract fun observeChannelsByMovie(id: Long): Observable<List<ChannelEntity>>
  abstract fun getChannelById(id: Long): ChannelEntity?
  abstract fun getChannelByProfileAndId(channelId: Long, profileId: Long): ChannelEntity?
  abstract fun getChannelByName(name: String): ChannelEntity?
  abstract fun getChannelsUnsorted(): List<ChannelEntity>
  abstract fun observeChannelsForGroup(profileId: Long): Observable<List<ChannelEntity>>
  abstract fun getChannelList(): List<ChannelEntity>
  abstract fun getChannelsForProfile(id: Long): List<ChannelEntity>?

  fun replaceAll(items: List<ChannelEntity>) {
    deleteAllChannels()
    insertAll(items)
  }

  abstract fun countProfiles(channelId: Long): Long

  /** [name], or "[name] 2", "[name] 3"... when another channel than [channelId] holds it. */
  open fun uniqueChannelName(name: String, channelId: Long?): String {
    var candidate = name
    var n = 1
    while (getChannelByName(candidate)?.let { it.id != channelId } == true) candidate = "$name ${++n}"
    return candidate
  }

  /** Adds the show to the channel's rules (and to the end of its order), once. */
  open fun addShowToChannel(channelId: Long, showId: String) {
    val channel = getChannelById(channelId) ?: return
    val rules = channel.channelRules
    if (showId in rules.showIds) return
    rules.showIds = rules.showIds + showId
    rules.order = rules.order + showId
    channel.rules = rules.toJson2()
    update(arrayOf(channel))
  }

  /** Adds the movie to the channel's rules (and to the end of its order), once. */
  open fun addMovieToChannel(channelId: Long, movieId: String) {
    val channel = getChannelById(channelId) ?: return
    val rules = channel.channelRules
    if (movieId in rules.movieIds) return
    rules.movieIds = rules.movieIds + movieId
    rules.order = rules.order + movieId
    channel.rules = rules.toJson2()
    update(arrayOf(channel))
  }
}
