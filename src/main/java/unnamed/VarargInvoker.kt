package unnamed

/**
 * Callable that takes a variable number of arguments.
 *
 * @param R the type of the result
 */
public interface VarargInvoker<out R> {
    /**
     * Invokes this callable with the given arguments and returns the result
     *
     * @param args the arguments to pass
     */
    public operator fun invoke(vararg args: Any?): R
}
