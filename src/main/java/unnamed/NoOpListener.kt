package unnamed

/**
 * Open so subclasses override only the callbacks they need.
 */
open class NoOpListener : StateListener2 {

    open fun onOpened(oldState: PurchaseInfo?, newState: Boolean) {}

    open fun onClosed(oldState: PurchaseInfo?, newState: Boolean) {}
}
