/*
 * Wraps one target object behind two interfaces. As an SeiConsumer it feeds caption data to the
 * outputs of a SeiTrackReader target, and as a Mapper it calls the target type chosen by kind.
 */
package app.functional

import app.queries.ChannelListQuery
import app.channels2.ChannelRowBuilder
import media.extractor.SeiConsumer
import media.text.CaptionSeiParser
import media.util.ByteReader
import reactive.Mapper

class FunctionAdapter(
    val target: Any,
    val kind: Int
) : SeiConsumer, Mapper {

    override fun consume(l: Long, x: ByteReader) {
        CaptionSeiParser.consume(l, x, (this.target as SeiTrackReader).outputs)
    }

    override fun apply(o: Any): Any {
        // kind 1 means a ChannelRowBuilder target and any other value a ChannelListQuery; a target
        // of the wrong type throws ClassCastException.
        return when (this.kind) {
            1 -> (target as ChannelRowBuilder).invoke(o)
            else -> (target as ChannelListQuery).invoke(o)
        }
    }
}
