/*
 * Enum with exactly two constants, YES and NO, and no other members.
 */
package unnamed

enum class YesNo4 {
    YES,
    NO
}
