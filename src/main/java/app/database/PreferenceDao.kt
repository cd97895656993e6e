package app.database

/**
 * Stores Long preferences by key. A stored value may itself be null, since Preference.value is
 * Long?.
 */
interface PreferenceDao {

    /**
     * @param preference
     * Stores a [Preference].
     */
    fun insertPreference(preference: Preference)

    /**
     * @param key
     * @return The value for `key`, or null.
     */
    fun getLong(key: String): Long?
}
