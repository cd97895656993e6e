package app.database.dao

import prirelor.quasi.tv.data.database.entity.ServerEntity

/**
 * The `server` table's DAO; ServerDao implements it.
 */
public abstract class AbstractDao {
  public abstract fun insertServer(item: ServerEntity): Long
}
