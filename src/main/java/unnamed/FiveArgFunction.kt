/*
 * Marker function type with five parameter types and no declared members.
 */
package unnamed

public interface FiveArgFunction<P1, P2, P3, P4, P5, R> : Function<R>
