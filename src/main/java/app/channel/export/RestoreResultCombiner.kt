package app.channel.export

/**
 * Bundles the imported map with the channel lists.
 */
class RestoreResultCombiner : (Map<*, *>, List<*>, List<*>) -> Triple<Map<*, *>, List<*>, List<*>> {
    /**
     * Returns the three values as a Triple.
     */
    override fun invoke(
        imported: Map<*, *>,
        otherChannels: List<*>,
        profileChannels: List<*>
    ): Triple<Map<*, *>, List<*>, List<*>> {
        // Values keep their order: imported map, other channels, profile channels.
        return Triple(imported, otherChannels, profileChannels)
    }
}
