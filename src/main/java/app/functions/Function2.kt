/*
 * Single-method interface from P1 and P2 to R; lambdas convert to it.
 */
package app.functions

public fun interface Function2<in P1, in P2, out R> : Function<R> {
  public operator fun invoke(p1: P1, p2: P2): R
}
