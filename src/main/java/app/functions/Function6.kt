/*
 * Six-parameter function type over Function<R>; declares no invoke method.
 */
package app.functions

public interface Function6<in P1, in P2, in P3, in P4, in P5, in P6, out R> : Function<R>
