/*
 * Enumerates a two-valued choice, YES or NO.
 */
package unnamed

@Suppress("ClassName")
enum class YesNo3 {
    YES, NO
}
