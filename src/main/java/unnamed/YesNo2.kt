/*
 * Declares a two-constant enum with no fields or methods.
 */
package unnamed

enum class YesNo2 {
    YES,
    NO
}
