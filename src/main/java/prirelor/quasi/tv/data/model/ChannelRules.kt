/*
 * Holds channel-building rules: content id lists, ordering, consecutive-run bounds and
 * randomization flags. Every parameter has a default, so JSON may omit any key.
 */
package prirelor.quasi.tv.data.model

import com.squareup.moshi.JsonClass
import g8.AppUtils

@JsonClass(generateAdapter = true)
data class ChannelRules(
		val studioIds: List<Long> = emptyList<Long>(),
		var showIds: List<String> = emptyList<String>(),
		val genreIds: List<Long> = emptyList<Long>(),
		var movieIds: List<String> = emptyList<String>(),
		var order: List<String> = emptyList<String>(),
		val minConsecutive: Int = 1,
		val maxConsecutive: Int = 4,
		val splitChannel: Boolean = false,
		val randomize: Boolean = false,
		val randomizeEps: Boolean = false,
		val ignoreSpecials: Boolean = false,
		val channelType: Int = 0,
		val contentId: String = "",
		val version: Int = 3) {

	/**
	 * Serializes this instance to a JSON string using the serializer that AppUtils.serializerFor
	 * returns for ChannelRules.
	 */
	fun toJson2() : String {
		return AppUtils.serializerFor(ChannelRules::class.java).toJson(this)
	}


}
