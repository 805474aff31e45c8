package unnamed;

/**
 * Defines a very basic interface that allows different type of implementations to define a priority
 * and compare based on them.
 *
 * @param <T> the type to be compared.
 */
public interface Prioritized<T> extends Comparable<T> {

    /**
     * Returns the priority of the current instance.
     *
     * @return the priority.
     */
    Priority getPriority();

}
