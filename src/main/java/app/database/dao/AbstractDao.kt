package app.database.dao


/**
 * Declares nothing beyond its base type.
 */
public abstract class AbstractDao
