package app.schedule.model

data class Library(
    val key: String,
    val name: String,
    val libraryId: Long,
    val type: String
) {
    // The id comes first when hashing and printing, ahead of the constructor order.
    override fun hashCode(): Int {
        // The hash uses the same four fields as equals, so equal libraries still hash equally.
        // Only the folding order differs, with 31 as the multiplier.
        var result = libraryId.hashCode()
        result = result * 31 + key.hashCode()
        result = result * 31 + name.hashCode()
        return result * 31 + type.hashCode()
    }

    override fun toString(): String = "Library(id=$libraryId, key=$key, name=$name, type=$type)"
}
