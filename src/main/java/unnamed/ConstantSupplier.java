package unnamed;

/**
 * An implementation of {@link Supplier} which always returns the same instance.
 *
 * @param <T> The type of the supplier.
 */
public final class ConstantSupplier<T> implements Supplier<T> {

    public final T instance;

    public ConstantSupplier(T instance) {
        this.instance = instance;
    }

    /**
     * of rejects null. The public constructor does no check, so a direct call can hold null.
     */
    public static <T> Supplier<T> of(T instance) {
        Checks.checkNotNull(instance, "instance cannot be null");
        return new ConstantSupplier<T>(instance);
    }

    @Override
    public T get() {
        return instance;
    }
}
