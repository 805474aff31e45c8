/*
 * Declares three fixed constants, OWN, OTHERS and N_A, in that order.
 */
package unnamed

enum class Owner {
    OWN, OTHERS, N_A
}
