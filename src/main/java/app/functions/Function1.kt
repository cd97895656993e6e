/*
 * Single-method interface from P1 to R; Kotlin lambdas convert to it.
 */
package app.functions

public fun interface Function1<in P1, out R> : Function<R> {
  public operator fun invoke(p1: P1): R
}
