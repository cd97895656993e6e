package app.database.dao

import androidx.leanback.transition.c_2

/**
 * Declares no members of its own and passes 0 to the superclass.
 */
abstract class AbstractRoomAdapter : c_2(0)
