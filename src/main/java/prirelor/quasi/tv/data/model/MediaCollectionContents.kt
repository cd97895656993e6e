/*
 * Moshi model mapping string keys to string lists, empty when absent.
 */
package prirelor.quasi.tv.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MediaCollectionContents (
    val content: Map<String, List<String>> = emptyMap()
)
