/*
 * Packs the channel, show and movie lists and the filter value, unchanged, into one Quad, so the
 * class can be passed wherever a four-argument combining function is expected.
 */
package app.channels2

import g8.Quad
import prirelor.quasi.tv.data.database.entity.ChannelEntity
import prirelor.quasi.tv.data.database.entity.MovieEntity as Movie
import prirelor.quasi.tv.data.database.entity.ShowEntity as Show
import kotlin.jvm.functions.Function4

class ListFilterCombiner:Function4<List<ChannelEntity>,List<Show>,List<Movie>,Int,Quad<List<ChannelEntity>,List<Show>,List<Movie>,Int>>{
    override fun invoke(
        channels: List<ChannelEntity>,
        shows: List<Show>,
        movies: List<Movie>,
        filter: Int
    ): Quad<List<ChannelEntity>,List<Show>,List<Movie>,Int> {
        return Quad(channels, shows, movies, filter)
    }
}
