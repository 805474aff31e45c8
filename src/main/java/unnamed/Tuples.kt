/*
 * Infix helper that pairs any two values into a ValuePair, as in a to b.
 */
package unnamed

public infix fun <A, B> A.to(that: B): ValuePair<A, B> = ValuePair(this, that)
