/*
 * Class holding one read-only property, state, of type ActiveStateHolder.
 */
package unnamed

class StateHolder(val state: ActiveStateHolder) {
}
