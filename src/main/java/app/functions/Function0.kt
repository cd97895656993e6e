/*
 * Single-method interface with no parameters returning R; lambdas convert to it.
 */
package app.functions

public fun interface Function0<out R> : Function<R> {
  public operator fun invoke(): R
}
