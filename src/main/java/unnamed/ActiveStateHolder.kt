/*
 * Exposes an optional list head together with a flag saying whether the state is active.
 */
package unnamed

interface ActiveStateHolder {
    val list: LockFreeListHead?
    val isActive: Boolean
}
