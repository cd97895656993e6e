/*
 * Moshi-serializable show-count bounds that default to zero and Int.MAX_VALUE.
 */
package prirelor.quasi.tv.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ChannelCreationRules(val minShows:Int=0, val maxShows:Int = Int.MAX_VALUE) {

}
