/*
 * Declares an abstract class that has no members and no constructor parameters.
 */
package app.database.dao


abstract class AbstractRoomAdapter
