/*
 * Declares a single refresh operation for implementers to provide.
 */
package unnamed

public interface Refreshable {
    public fun refresh()
}
