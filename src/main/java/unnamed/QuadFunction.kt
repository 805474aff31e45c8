/*
 * A four-parameter function type that declares no invoke of its own.
 */
package unnamed

interface QuadFunction<in P1, in P2, in P3, in P4, out R> : Function<R>
