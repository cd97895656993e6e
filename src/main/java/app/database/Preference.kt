package app.database

/**
 * A basic preference containing a [String] key and its corresponding [Long] value.
 */
data class Preference(val key: String, val value: Long?)
