/*
 * Declares a two-argument operation returning R, extending Function<R>.
 */
package unnamed

interface BinaryOperation<P1, P2, R> : Function<R> {
    fun invoke(p1: P1, p2: P2): R
}
