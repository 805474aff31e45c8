/*
 * Holds a shared constant; EMPTY is null, not a string.
 */
package unnamed;

public class Constants {
    public static final String EMPTY = null;
}
