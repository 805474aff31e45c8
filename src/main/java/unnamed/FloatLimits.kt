package unnamed

/**
 * Holder of [Float.MAX_VALUE].
 */
internal object FloatLimits {
    /**
     * Holds the same value as Float.MAX_VALUE, as a property of an internal object.
     */
    public val MAX_VALUE: Float = Float.MAX_VALUE
}
