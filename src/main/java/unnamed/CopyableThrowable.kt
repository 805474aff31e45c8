package unnamed

/**
 * Interface for exceptions which can create a copy of themselves.
 */
public interface CopyableThrowable<T> where T : Throwable, T : CopyableThrowable<T> {
    /**
     * Creates a copy of the exception.
     */
    public fun createCopy(): T?
}
