/*
 * Supplies a fixed touch slop of 4 as a lazily computed value.
 */
package unnamed

internal fun provideTouchSlop(): Lazy<Float> =
    lazy(TouchSlopProvider)

private object TouchSlopProvider : (() -> Float) {
    override fun invoke() =
        getTouchSlop()

    fun getTouchSlop() =
        4f
}
