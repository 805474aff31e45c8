/*
 * Open listener whose open and close callbacks do nothing, so subclasses override only what they
 * need.
 */
package unnamed

open class NoOpListener : StateListener2 {

    override fun onOpened(oldState: PurchaseInfo?, newState: Boolean) {}

    override fun onClosed(oldState: PurchaseInfo?, newState: Boolean) {}
}
