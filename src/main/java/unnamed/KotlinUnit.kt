/*
 * A singleton whose string form is fixed to "kotlin.Unit".
 */
package unnamed

object KotlinUnit {
    override fun toString(): String = "kotlin.Unit"
}
