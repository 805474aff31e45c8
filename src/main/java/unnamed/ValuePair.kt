package unnamed

import java.io.Serializable

/**
 * Both values must themselves be Serializable for serialization to succeed.
 */
data class ValuePair<out A, out B>(val first: A, val second: B) : Serializable {

    /**
     * Returns string representation of the pair including its [first] and [second] values.
     */
    override fun toString(): String = "($first, $second)"
}
