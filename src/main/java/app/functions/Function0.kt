package app.functions

import qa.a_2

/**
 * A fun interface taking no arguments, so a lambda can stand in.
 */
public fun interface Function0<out R> : a_2<R> {
  public operator fun invoke(): R
}
