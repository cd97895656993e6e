package app.database.dao

import androidx.leanback.transition.c_2

/**
 * Declares nothing beyond its base type.
 */
public abstract class AbstractDao : c_2(0)
