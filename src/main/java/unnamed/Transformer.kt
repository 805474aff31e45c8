package unnamed

/**
 * Transforms input to result.
 */
public interface Transformer<in P1, out R> : Function<R> {
    /**
     * Variance lets a Transformer<Any, String> serve as a Transformer<String, Any>.
     */
    fun invoke(p1: P1): R
}
